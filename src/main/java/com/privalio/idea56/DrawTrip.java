/*
 * Shows one device's trip over a time window on a Google map and replays it. onCreate reads the
 * device id, name and window from the launching intent, shows a loading dialog and requests the
 * map. onMapReady then starts three independent requests: the route, the events and the stops. The
 * route reply draws start and stop markers and a black polyline, fits the camera, and starts
 * worker, which moves a rotated arrow marker and the camera through the route points once per
 * second. Each event and each stop triggers one more position request, whose reply adds an info
 * marker, and the play toggle pauses and resumes worker through the shared handler.
 */
package com.privalio.idea56;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.privalio.idea56.Model.Position;
import com.privalio.idea56.Model.Report.DeviceEvent;
import com.privalio.idea56.Model.Report.Route;
import com.privalio.idea56.Model.Report.Stops;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Needs an intent carrying the string extras device_Id (numeric), name, startTimeMap and
 * endTimeMap, and a layout with a toolbar, a play toggle and a map fragment.
 */
public class DrawTrip extends AppCompatActivity implements OnMapReadyCallback {

  /**
   * Set only in onMapReady; every fetch callback draws on it, which is why the fetches start from
   * there.
   */
  private GoogleMap map;
  private UiSettings mUiSettings;
  private long deviceId;
  /**
   * Route points in the order the service returned them; worker reads them by index for the
   * replay.
   */
  private List<Route> routeSet;
  private List<LatLng> routePath;
  /**
   * Holds the moving arrow marker for each device id; worker creates it on its first step and
   * moves that same marker afterwards.
   */
  private Map<Long, Marker> markers = new HashMap<Long, Marker>();
  private List<DeviceEvent> eventSet;
  /**
   * The window bounds are passed unchanged as strings to every request.
   */
  public String startFrom;
  public String endTo;
  private ProgressDialog progress;
  /**
   * First and last route points; startAnim fits the camera to these two only.
   */
  private static LatLng POINT_A;
  private static LatLng POINT_B;
  private ToggleButton play;
  /**
   * Filled from the route reply and handed to the polyline.
   */
  ArrayList<LatLng> points;
  AlertDialog.Builder builder;
  /**
   * Written by worker with the current point's address, or a placeholder, before it builds the
   * snippet.
   */
  private String address;
  /**
   * Title of every vehicle and event marker.
   */
  public String devicesName;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.draw_trip_map);
    points = new ArrayList<LatLng>();

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    play = findViewById(R.id.play);
    ImageSpan pauseImage = new ImageSpan(this, R.drawable.pause_button);
    // The button starts with the pause image because the replay starts on its own once the route
    // arrives.
    play.setBackgroundDrawable(pauseImage.getDrawable());


    // Long.parseLong throws NumberFormatException when the device_Id extra is missing or not a
    // number, so the launcher must supply a numeric string.
    deviceId = Long.parseLong(getIntent().getStringExtra("device_Id"));
    devicesName = getIntent().getStringExtra("name");
    startFrom = getIntent().getStringExtra("startTimeMap");
    endTo = getIntent().getStringExtra("endTimeMap");

    progress = new ProgressDialog(this);
    progress.setMessage(getString(R.string.app_loading));
    // The dialog is closed by startAnim, by the empty-route branch or by onDestroy; being
    // cancelable lets the user dismiss it while waiting.
    progress.setCancelable(true);
    progress.show();

    SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView1);
    // getMapAsync calls onMapReady later; no request is made before then.
    fragment.getMapAsync(this);

    play.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        playPause();
      }
    });

  }

  /**
   * ToggleButton flips its checked state before the click listener runs, so checked here means the
   * user just asked to pause: pending replay steps are removed and the play image is shown.
   * Unchecked reposts worker, which continues from its saved index, or returns at once if the
   * replay has already finished.
   */
  private void playPause() {
    if (play.isChecked()) {
      ImageSpan playImage = new ImageSpan(this, R.drawable.play_button);
      handler.removeCallbacks(worker);
      play.setBackgroundDrawable(playImage.getDrawable());
    } else {
      ImageSpan pauseImage = new ImageSpan(this, R.drawable.pause_button);
      handler.post(worker);
      play.setBackgroundDrawable(pauseImage.getDrawable());
    }
  }

  /**
   * Requests the device's events in the window and then, for each event, requests its position and
   * passes the type on. N events make N more requests, and their markers appear in whatever order
   * the replies arrive.
   */
  private void fetchEvent(final long deviceId, final String start, final String end) {
    ((MainApplication) getApplication()).getServiceAsync(new MainApplication.GetServiceCallback() {
      @Override
      public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
        service.getEvent(
            new long[]{deviceId},
            start, end).enqueue(new WebServiceCallback<List<DeviceEvent>>(DrawTrip.this.getApplicationContext()) {
          @Override
          public void onSuccess(Response<List<DeviceEvent>> response) {
            eventSet = response.body();

            for (int i = 0; i < eventSet.size(); i++) {
              long devicesID = eventSet.get(i).getDeviceId();
              long positionID = eventSet.get(i).getPositionId();
              String type = eventSet.get(i).getType();

              fetchPosition(devicesID, positionID, type);
            }

          }
        });
      }


      @Override
      public boolean onFailure() {
        return false;
      }
    });
  }

  /**
   * Requests the stops in the window; null entries are skipped, and each remaining stop passes its
   * position id and duration to fetchStopPosition.
   */
  private void fetchStops(final long deviceId, final String start, final String end) {
    ((MainApplication) getApplication()).getServiceAsync(new MainApplication.GetServiceCallback() {
      @Override
      public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
        service.getStops(
            deviceId, start, end).enqueue(new WebServiceCallback<List<Stops>>(DrawTrip.this.getApplicationContext()) {
          @Override
          public void onSuccess(Response<List<Stops>> response) {

            for (Stops stops : response.body()) {
              if (stops != null) {
                long positionId = stops.getPositionId();
                long duration = stops.getDuration();

                fetchStopPosition(deviceId, positionId, duration);
              }
            }
          }
        });
      }


      @Override
      public boolean onFailure() {
        return false;
      }
    });
  }

  /**
   * Requests the position records for one position id and draws each non-null one through
   * drawMarker with the event type.
   */
  public void fetchPosition(long deviceId, long positionId, final String type) {

    ((MainApplication) getApplication()).getServiceAsync(new MainApplication.GetServiceCallback() {
      @Override
      public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
        service.getPositions(
            deviceId, positionId).enqueue(new WebServiceCallback<List<Position>>(DrawTrip.this.getApplicationContext()) {
          @Override
          public void onSuccess(Response<List<Position>> response) {
            for (Position position : response.body()) {
              if (position != null) {
                DrawTrip.this.drawMarker(position, type);
              }
            }
          }
        });
      }


      @Override
      public boolean onFailure() {
        return false;
      }
    });
  }

  /**
   * Fetches one position and draws it as a stop marker labelled with duration, given in
   * milliseconds.
   */
  public void fetchStopPosition(long deviceId, long positionId, final long duration) {
    ((MainApplication) getApplication()).getServiceAsync(new MainApplication.GetServiceCallback() {
      @Override
      public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
        service.getPositions(
            deviceId, positionId).enqueue(new WebServiceCallback<List<Position>>(DrawTrip.this.getApplicationContext()) {
          @Override
          public void onSuccess(Response<List<Position>> response) {
            for (Position position : response.body()) {
              if (position != null) {
                String S;


                /*HANDLE THE TIME DIFFERENCE FORMAT*/
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
                // The pattern dd-MM-yyyy hh:mm:ss a gives a 12-hour clock with an AM/PM marker, in
                // the default locale and time zone.
                Date date = new Date();
                Date newDate = position.getFixTime();

                // Age of the fix in milliseconds, split by repeated division and remainder. For
                // 90,061,000 ms: 1 day, the remainder 3,661,000 gives 1 hr, the remainder 61,000
                // gives 1 min, and the remainder 1,000 gives 1 sec.
                long difference = date.getTime() - newDate.getTime();
                long daysInMilli = 86400000;
                long hoursInMilli = 3600000;
                long minutesInMilli = 60000;
                long secondsInMilli = 1000;

                long elapsedDays = difference / daysInMilli;
                difference = difference % daysInMilli;

                long elapsedHours = difference / hoursInMilli;
                difference = difference % hoursInMilli;

                long elapsedMinutes = difference / minutesInMilli;
                difference = difference % minutesInMilli;

                long elapsedSeconds = difference / secondsInMilli;
                difference = difference / secondsInMilli;
                elapsedSeconds = difference % 60;


                String sCurrentDay = Long.toString(elapsedDays);
                String sCurrentHour = Long.toString(elapsedHours);
                String sCurrentMinutes = Long.toString(elapsedMinutes);
                String sCurrentSeconds = Long.toString(elapsedSeconds);

                // Leading zero units are dropped. No days and some hours prints hr, min and sec;
                // no days and no hours prints only min and sec; any other case, including whole
                // days, prints all four units.
                if (elapsedDays == 0 && elapsedHours != 0) {
                  S = sCurrentHour + "hr " + sCurrentMinutes + "min " + sCurrentSeconds + "sec ";
                } else if (elapsedDays == 0 && elapsedHours == 0) {
                  S = sCurrentMinutes + "min " + sCurrentSeconds + "sec ";
                } else {
                  S = sCurrentDay + "days " + sCurrentHour + "hr " + sCurrentMinutes + "min " + sCurrentSeconds + "sec ";
                }

                String address;
                // A missing address is shown as a placeholder text instead of the word null.
                if (position.getAddress() == null) {
                  address = "Loading...";
                } else {
                  address = position.getAddress();
                }


                double lat = position.getLatitude();
                double lng = position.getLongitude();

                // Scales the event marker bitmap to 85 by 110 pixels without filtering; the cast
                // needs the drawable to be a BitmapDrawable, otherwise it throws
                // ClassCastException.
                Bitmap markerIcon = Bitmap.createScaledBitmap(((BitmapDrawable) DrawTrip.this.getResources().getDrawable(R.drawable.event_marker)).getBitmap(), 85, 110, false);

                /*HANDLE THE DURATION IN MILLISECONDS TO 'HOURS AND MIN'*/
                String hrs = duration / hoursInMilli + "hr";
                // duration is in milliseconds. For example, 5,400,000 ms gives 1 whole hour, and
                // (5,400,000 % 3,600,000) / 60,000 = 30, so the label is "1hr 30Min".
                String min = (duration % hoursInMilli) / minutesInMilli + "Min";
                String durationText = hrs + " " + min;


                // The snippet's lines are separated by newlines and shown by the custom info
                // window that drawMarker or worker installs; no adapter is set here, and an
                // installed adapter serves every marker on the map.
                String snippet = "Evento: " + "Veículo Parado" + "\n" + "Duração: " + durationText + "\n" + "Atualizado: " +
                    formatter.format(position.getFixTime()) + "\n" + "Endereço: " + address;
                map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat, lng))
                    .title(devicesName)
                    .snippet(snippet)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
              }
            }
          }
        });
      }


      @Override
      public boolean onFailure() {
        return false;
      }
    });

  }

  /**
   * Adds one event marker at the position and picks its text by type: alarm, ignitionOn or
   * ignitionOff. Any other type adds no marker but still installs the info window adapter, and
   * type must be non-null.
   */
  public void drawMarker(Position posItem, String type) {
    double speed = posItem.getSpeed();
    // 1.852 is the number of km/h in one knot, so the stored speed is scaled to the km/h that is
    // shown; 10 becomes 18.52 and %.1f prints it as 18.5 km/h.
    speed = 1.852 * speed;

    Map attributes = posItem.getAttributes();
    String S;

    /*HANDLE THE TIME DIFFERENCE FORMAT*/
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
    Date date = new Date();
    Date newDate = posItem.getFixTime();

    // Same age split as in fetchStopPosition.
    long difference = date.getTime() - newDate.getTime();
    long daysInMilli = 86400000;
    long hoursInMilli = 3600000;
    long minutesInMilli = 60000;
    long secondsInMilli = 1000;

    long elapsedDays = difference / daysInMilli;
    difference = difference % daysInMilli;

    long elapsedHours = difference / hoursInMilli;
    difference = difference % hoursInMilli;

    long elapsedMinutes = difference / minutesInMilli;
    difference = difference % minutesInMilli;

    long elapsedSeconds = difference / secondsInMilli;
    difference = difference / secondsInMilli;
    elapsedSeconds = difference % 60;


    String sCurrentDay = Long.toString(elapsedDays);
    String sCurrentHour = Long.toString(elapsedHours);
    String sCurrentMinutes = Long.toString(elapsedMinutes);
    String sCurrentSeconds = Long.toString(elapsedSeconds);

    if (elapsedDays == 0 && elapsedHours != 0) {
      S = sCurrentHour + "hr " + sCurrentMinutes + "min " + sCurrentSeconds + "sec ";
    } else if (elapsedDays == 0 && elapsedHours == 0) {
      S = sCurrentMinutes + "min " + sCurrentSeconds + "sec ";
    } else {
      S = sCurrentDay + "days " + sCurrentHour + "hr " + sCurrentMinutes + "min " + sCurrentSeconds + "sec ";
    }

    String address;
    if (posItem.getAddress() == null) {
      address = "Loading...";
    } else {
      address = posItem.getAddress();
    }


    double lat = posItem.getLatitude();
    double lng = posItem.getLongitude();


    Bitmap markerIcon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.event_marker)).getBitmap(), 85, 110, false);

    // Alarm snippets append to their text the attributes entry stored under the alarm key.
    if (type.equals("alarm")) {
      String alarmType = "Alarm " + attributes.get("alarm");
      String format = String.format("%.1f", speed);
      String velocity = format + " km/h";
      String snippet = "Evento: " + alarmType + "\n" + "Velocidade: " + velocity + "\n" + "Atualizado: " +
          formatter.format(posItem.getFixTime()) + "\n" + "Endereço: " + address;
      map.addMarker(new MarkerOptions()
          .position(new LatLng(lat, lng))
          .title(devicesName)
          .snippet(snippet)
          .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
    } else if (type.equals("ignitionOn")) {
      String format = String.format("%.1f", speed);
      String velocity = format + " km/h";
      String snippet = "Evento: " + "Ignição ligada" + "\n" + "Velocidade: " + velocity + "\n" + "Atualizado: " +
          formatter.format(posItem.getFixTime()) + "\n" + "Endereço: " + address;
      map.addMarker(new MarkerOptions()
          .position(new LatLng(lat, lng))
          .title(devicesName)
          .snippet(snippet)
          .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
    } else if (type.equals("ignitionOff")) {
      String format = String.format("%.1f", speed);
      String velocity = format + " km/h";
      String snippet = "Evento: " + "Ignição desligada" + "\n" + "Velocidade: " + velocity + "\n" + "Atualizado: " +
          formatter.format(posItem.getFixTime()) + "\n" + "Endereço: " + address;
      map.addMarker(new MarkerOptions()
          .position(new LatLng(lat, lng))
          .title(devicesName)
          .snippet(snippet)
          .icon(BitmapDescriptorFactory.fromBitmap(markerIcon)));
    }

    // getInfoWindow returns a full view, so the Maps library never asks getInfoContents. The
    // adapter replaces any earlier one and serves every marker, so multi-line snippets render in
    // view_info.
    map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
      @Override
      public View getInfoWindow(Marker marker) {
        View view = getLayoutInflater().inflate(R.layout.view_info, null);

        TextView titleText = view.findViewById(R.id.title);
        TextView detailsText = view.findViewById(R.id.details);

        titleText.setText(marker.getTitle());
        detailsText.setText(marker.getSnippet());

        return view;
      }

      @Override
      public View getInfoContents(Marker marker) {
        return null;
      }
    });
  }

  /**
   * Requests the route points for the window; a non-empty reply draws the route and starts the
   * replay, and an empty one closes the activity.
   */
  private void fetchRoute(final long deviceId, final String start, final String end) {

    ((MainApplication) getApplication()).getServiceAsync(new MainApplication.GetServiceCallback() {
      @Override
      public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
        service.getRoute(deviceId, start, end).enqueue(new WebServiceCallback<List<Route>>(DrawTrip.this.getApplicationContext()) {
          @Override
          public void onSuccess(Response<List<Route>> response) {
            routeSet = response.body();
            if (routePath == null) {
              routePath = new ArrayList<>();
            } else {
              routePath.clear();
            }

            if (!routeSet.isEmpty()) {
              // The first and last points become the start and stop markers; with a single point,
              // both markers share one place.
              double startLat = routeSet.get(0).getLatitude();
              double startLng = routeSet.get(0).getLongitude();
              int index = routeSet.size() - 1;
              double stopLat = routeSet.get(index).getLatitude();
              double stopLng = routeSet.get(index).getLongitude();

              Bitmap startIcon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.start)).getBitmap(), 85, 110, false);
              Bitmap stopIcon = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.stop)).getBitmap(), 85, 110, false);

              POINT_A = new LatLng(startLat, startLng);
              map.addMarker(new MarkerOptions()
                  .position(POINT_A)
                  .title("Ponto de partida")
                  .icon(BitmapDescriptorFactory.fromBitmap(startIcon)));
              POINT_B = new LatLng(stopLat, stopLng);
              map.addMarker(new MarkerOptions()
                  .position(POINT_B)
                  .title("Ponto de parada")
                  .icon(BitmapDescriptorFactory.fromBitmap(stopIcon)));

              PolylineOptions route = new PolylineOptions().width(5).color(Color.BLACK);

              for (int i = 0; i < routeSet.size(); i++) {

                double lat = routeSet.get(i).getLatitude();
                double lng = routeSet.get(i).getLongitude();

                points.add(new LatLng(lat, lng));
              }
              // Queues the first replay step; worker then moves the arrow and re-posts itself
              // every second.
              handler.post(worker);

              // The polyline is drawn from points, the list filled just above.
              route.addAll(points);
              map.addPolyline(route);

              // Dismisses the loading dialog and fits the camera to the two end points.
              startAnim();
            } else {
              // With no points there is nothing to draw, so the dialog is closed, a short toast is
              // shown and the activity ends.
              progress.dismiss();
              Toast.makeText(getBaseContext(), "No Data...!", Toast.LENGTH_SHORT).show();
              finish();
            }

          }
        });
      }

      @Override
      public boolean onFailure() {
        return false;
      }
    });
  }

  /**
   * Created on the thread that builds the activity, so posted steps run on that thread's looper,
   * the main thread, where touching the map is allowed.
   */
  private final Handler handler = new Handler();
  // Replays the route, moving the vehicle marker one point per second.
  private final Runnable worker = new Runnable() {
    // Index of the next route point. It lives in this single Runnable, so pausing keeps the place
    // and resuming continues from it; it is not reset when the replay ends.
    private int i = 0;

    public void run() {
      // Nothing to replay before the route arrives or after its last point.
      if (routeSet == null || i >= routeSet.size()) {
        return;
      }
      double speed;
      float course = (float) routeSet.get(i).getCourse();
      double lat = routeSet.get(i).getLatitude();
      double lng = routeSet.get(i).getLongitude();
      speed = routeSet.get(i).getSpeed();
      // Same km/h scaling as in drawMarker.
      speed = 1.852 * speed;


      SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
      Date date = new Date();
      Date newDate = routeSet.get(i).getFixTime();

      long difference = date.getTime() - newDate.getTime();
      long daysInMilli = 86400000;
      long hoursInMilli = 3600000;
      long minutesInMilli = 60000;
      long secondsInMilli = 1000;

      long elapsedDays = difference / daysInMilli;
      difference = difference % daysInMilli;

      long elapsedHours = difference / hoursInMilli;
      difference = difference % hoursInMilli;

      long elapsedMinutes = difference / minutesInMilli;
      difference = difference % minutesInMilli;

      long elapsedSeconds = difference / secondsInMilli;
      difference = difference / secondsInMilli;
      elapsedSeconds = difference % 60;


      String sCurrentDay = Long.toString(elapsedDays);
      String sCurrentHour = Long.toString(elapsedHours);
      String sCurrentMinutes = Long.toString(elapsedMinutes);
      String sCurrentSeconds = Long.toString(elapsedSeconds);

      // Writes the shared address field, which the snippet below reads.
      if (routeSet.get(i).getAddress() == null) {
        address = "Loading...";
      } else {
        address = routeSet.get(i).getAddress();
      }

      String format = String.format("%.1f", speed);
      String velocity = format + " km/h";
      String snippet = "velocidade: " + velocity + "\n" + "Atualizado: " +
          formatter.format(routeSet.get(i).getFixTime()) + "\n" + "Endereço: " + address;
      // The index advances before the bound check, so the run that draws the last point
      // reschedules nothing and ends the replay.
      i++;
      if (i < routeSet.size()) {
        handler.postDelayed(this, 1000);
      }
      // The arrow icon is larger than the event markers, at 105 by 130 pixels.
      Bitmap markerIcon = Bitmap.createScaledBitmap(((BitmapDrawable) DrawTrip.this.getResources().getDrawable(R.drawable.arrow)).getBitmap(), 105, 130, false);

      Marker marker;
      LatLng latLng = new LatLng(lat, lng);
      // Looked up by device id: the first step adds a flat arrow at the point, rotated to the
      // course, and later steps reuse it.
      marker = markers.get(deviceId);
      if (marker == null) {
        marker = map.addMarker(new MarkerOptions()
            .title(devicesName)
            .position(latLng)
            .flat(true)
            .snippet(snippet)
            .icon(BitmapDescriptorFactory.fromBitmap(markerIcon))
            .rotation(course));
        markers.put(deviceId, marker);

      } else {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon));
        marker.setFlat(true);
        marker.setTitle(devicesName);
        marker.setSnippet(snippet);

        // Glides the marker to the new point over one second, the same length as the step delay,
        // so each glide ends as the next step starts.
        animateMarker(map, marker, course, latLng, false);
      }

      // Caps both user and animated zoom at level 18.
      map.setMaxZoomPreference(18.0f);
      // The camera follows the point and turns to the course. It keeps the current zoom, so a zoom
      // the user sets survives each step.
      CameraPosition cameraPosition = new CameraPosition.Builder()
          .target(new LatLng(lat, lng))
          .bearing(course)
          .tilt(90)
          .zoom(map.getCameraPosition().zoom)
          .build();
      map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


      map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
          View view = getLayoutInflater().inflate(R.layout.view_info, null);

          TextView titleText = view.findViewById(R.id.title);
          TextView detailsText = view.findViewById(R.id.details);

          titleText.setText(marker.getTitle());
          detailsText.setText(marker.getSnippet());

          return view;

        }

        @Override
        public View getInfoContents(Marker marker) {

          return null;
        }
      });
      // Reopens the info window on each step so the speed, time and address it shows track the
      // current point.
      marker.showInfoWindow();
    }

  };

  /**
   * Keeps the map for the fetch callbacks, enables the zoom buttons and starts the fetches.
   */
  public void onMapReady(GoogleMap googleMap) {
    map = googleMap;

    mUiSettings = map.getUiSettings();
    mUiSettings.setZoomControlsEnabled(true);


    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
      @Override
      public void onMapLoaded() {
        // Turns the traffic layer off once the map tiles have loaded.
        map.setTrafficEnabled(false);

      }
    });

    // The replies draw on the map, so the three requests start only once it is ready. They run
    // independently and may complete in any order. Only the route response dismisses the
    // progress dialog.
    fetchRoute(deviceId, startFrom, endTo);
    fetchEvent(deviceId, startFrom, endTo);
    fetchStops(deviceId, startFrom, endTo);
  }

  // Moves the marker linearly from its current position to toPosition.
  public static void animateMarker(final GoogleMap map, final Marker marker, final float bearing, final LatLng toPosition, final boolean hideMarker) {

    final Handler handler = new Handler();
    final long start = SystemClock.uptimeMillis();
    Projection proj = map.getProjection();
    // The start is the marker's position projected to a screen point and back, so it is rounded to
    // whole pixels at the current camera.
    Point startPoint = proj.toScreenLocation(marker.getPosition());
    final LatLng startLatLng = proj.fromScreenLocation(startPoint);
    final long duration = 1000;//1 sec

    final Interpolator interpolator = new LinearInterpolator();

    handler.post(new Runnable() {
      @Override
      public void run() {
        long elapsed = SystemClock.uptimeMillis() - start;
        // t is the elapsed share of one second, capped at 1, and LinearInterpolator returns it
        // unchanged. At 500 ms t is 0.5, and the marker sits halfway in both latitude and
        // longitude.
        float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / duration));
        double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
        double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
        marker.setPosition(new LatLng(lat, lng));
        marker.setRotation(bearing);
        if (t < 1.0) {
          // Post again 16ms later.
          handler.postDelayed(this, 16);
        } else {
          // Once t reaches 1, the marker ends exactly at toPosition and its visibility follows
          // hideMarker; worker passes false, so the arrow stays shown.
          if (hideMarker) {
            marker.setVisible(false);
          } else {
            marker.setVisible(true);
          }
        }
      }
    });
  }


  /**
   * Fits the camera to the start and stop points with 200 pixels of padding, jumping without
   * animation. The route points between them are not included, so parts of the route can lie off
   * screen.
   */
  private void startAnim() {
    progress.dismiss();

    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    builder.include(POINT_A);
    builder.include(POINT_B);
    LatLngBounds bounds = builder.build();

    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
    map.moveCamera(cu);
  }

  public void onDestroy()
  {
    super.onDestroy();
    Runtime.getRuntime().gc();
    // Drops any pending replay step so the worker stops touching the map once the activity is
    // destroyed, and closes the dialog if the route never arrived.
    handler.removeCallbacks(worker);
    progress.dismiss();
  }

  /**
   * The up arrow enabled in onCreate closes the activity and removes the pending replay step;
   * other items go to the default handling.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
      onBackPressed();
      handler.removeCallbacks(worker);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

}
