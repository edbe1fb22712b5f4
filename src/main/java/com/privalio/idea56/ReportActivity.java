/*
 * Shows a report for one device over a time range given in the launching intent: a summary header
 * and a list of trips. onCreate reads deviceId, start and end, shows a progress dialog and starts
 * two independent async requests through the application's web service. The summary response fills
 * the header text views and dismisses the dialog. The trip response copies each trip into myList
 * and binds it to a ReportAdapter. Tapping a trip, or the full-view button, opens DrawTrip with
 * the device id, the device name and a time range: either that trip's own times or the whole
 * period.
 */
package com.privalio.idea56;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privalio.idea56.Model.Report.Summary;
import com.privalio.idea56.Model.Report.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReportActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Raw list of Trip copies shared with the adapter; fetchTrip appends to it, and onItemClick
     * reads it by position.
     */
    ArrayList myList = new ArrayList();
    Context context = this;

    private ListView reportList;
    private List<Trip> reportSet;
    /**
     * Static, so it is shared by every instance of this screen; each onCreate overwrites it.
     */
    private static long deviceId;
    /**
     * Device name, set only by displaySummary; it stays null until the summary arrives, so a map
     * opened earlier gets no name.
     */
    private String name;
    private ProgressDialog progress;
    public String start;
    public String end;
    /**
     * Static holders for the last tapped trip's UTC times, written by tripListClick just before it
     * launches DrawTrip.
     */
    public static String endTo = "";
    public static String startFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_view);
        reportList = findViewById(R.id.txtReportView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Button fullView = findViewById(R.id.full_view);

        // The intent must carry deviceId as a decimal string, since Long.parseLong throws
        // NumberFormatException on null or non-numeric text.
        deviceId = Long.parseLong(getIntent().getStringExtra("deviceId"));
        start = getIntent().getStringExtra("start");
        end = getIntent().getStringExtra("end");

        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.app_loading));
        // The dialog is dismissed only by displaySummary or when the screen closes, so cancelable
        // lets the user close it when no non-null summary arrives.
        progress.setCancelable(true);
        progress.show();

        // Both requests are enqueued at once and may complete in either order; the header and the
        // list are filled independently.
        fetchSummary(deviceId, start, end);
        fetchTrip(deviceId, start, end);

        fullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Show the whole reporting period on the trip map
            Intent mapIntent = new Intent(ReportActivity.this, DrawTrip.class);
            // The id is sent as a String under "device_Id", a different key from the "deviceId"
            // this screen reads.
            mapIntent.putExtra("device_Id", String.valueOf(deviceId));
            mapIntent.putExtra("startTimeMap", start);
            mapIntent.putExtra("endTimeMap", end);
            mapIntent.putExtra("name", name);
            ReportActivity.this.startActivity(mapIntent);
            }
        });
    }


    /**
     * Asks the application for the web service, then requests the device's trips between start and
     * end.
     */
    private void fetchTrip(final long deviceId, final String start, final String end) {
        ((MainApplication) getApplication()).getServiceAsync(new MainApplication.GetServiceCallback() {
            @Override
            public void onServiceReady(OkHttpClient httpClient, Retrofit retrofit, WebService webService) {
                Call<List<Trip>> call = webService.getTrip(deviceId, start, end);
                call.enqueue(new WebServiceCallback<List<Trip>>(getApplicationContext()) {

                    @Override
                    public void onSuccess(Response<List<Trip>> response) {

                        Trip trip;
                        // Each returned Trip is copied field by field into a new Trip, so myList
                        // holds separate objects from the response list.
                        reportSet = response.body();
                        for (int i = 0; i < reportSet.size(); i++) {

                            trip = new Trip();

                            long distance;
                            long averageSpeed;
                            long maxSpeed;
                            long duration;

                            distance = reportSet.get(i).getDistance();
                            averageSpeed = reportSet.get(i).getAverageSpeed();
                            maxSpeed = reportSet.get(i).getMaxSpeed();
                            duration = reportSet.get(i).getDuration();

                            trip.setStartAddress(reportSet.get(i).getStartAddress());
                            trip.setEndAddress(reportSet.get(i).getEndAddress());
                            trip.setStartTime(reportSet.get(i).getStartTime());
                            trip.setEndTime(reportSet.get(i).getEndTime());
                            trip.setDistance(distance);
                            trip.setAverageSpeed(averageSpeed);
                            trip.setMaxSpeed(maxSpeed);
                            trip.setDuration(duration);

                            myList.add(trip);

                        }
                        // The adapter is built only after the loop, so the list appears once with
                        // all trips; each call appends to the same myList.
                        ReportAdapter adapter = new ReportAdapter(context, myList);
                        reportList.setAdapter(adapter);
                        reportList.setOnItemClickListener(new tripListClick());
                    }



                });
            }

            @Override
            public boolean onFailure() {
                return false;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast toast = Toast.makeText(getApplicationContext(),
                "Item " + (position + 1) + ": " + myList.get(position),
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Opens the map for a single trip, using that trip's start and end times instead of the
     * screen's whole period.
     */
    private class tripListClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Trip trip = (Trip) reportList.getAdapter().getItem(position);
            // Formats in UTC with a literal Z suffix, so a trip starting at 14:05:00 UTC becomes
            // "…T14:05:00Z" whatever the device zone is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            startFrom = sdf.format(trip.getStartTime());
            endTo = sdf.format(trip.getEndTime());
            Intent mapIntent = new Intent(ReportActivity.this, DrawTrip.class);
            mapIntent.putExtra("name", name);
            mapIntent.putExtra("device_Id", String.valueOf(deviceId));
            mapIntent.putExtra("startTimeMap", startFrom);
            mapIntent.putExtra("endTimeMap", endTo);
            ReportActivity.this.startActivity(mapIntent);


        }
    }


    /**
     * Requests the summary list; every non-null entry goes to displaySummary, so with several
     * entries the last one's values remain on screen.
     */
    public void fetchSummary(final long deviceId, final String start, final String end) {

        ((MainApplication) getApplication()).getServiceAsync(new MainApplication.GetServiceCallback() {
            @Override
            public void onServiceReady(OkHttpClient httpClient, Retrofit retrofit, WebService webService) {
                Call<List<Summary>> call = webService.getSummary(deviceId, start, end);
                call.enqueue(new WebServiceCallback<List<Summary>>(getApplicationContext()) {
                    @Override
                    public void onSuccess(Response<List<Summary>> response) {

                        for (Summary eachValue : response.body()) {
                            if (eachValue != null) {
                                displaySummary(eachValue);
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
     * Converts one summary into display strings and writes them to the header views; its first
     * step closes the loading dialog.
     */
    private void displaySummary(Summary summary) {

        progress.dismiss();

        long distance;
        long averageSpeed;
        long maxSpeed;
        long engineHours;

        distance = summary.getDistance();
        averageSpeed = summary.getAverageSpeed();
        maxSpeed = summary.getMaxSpeed();
        engineHours = summary.getEngineHours();

        // Speeds are reported in knots; convert to km/h with two decimals
        String averageVelocity = Math.round((float) (averageSpeed * 1.852) * 100) / 100F + " Km/hr";
        String maxVelocity = Math.round((float) (maxSpeed * 1.852) * 100) / 100F + " Km/hr";
        // Integer division truncates, so 12345 becomes "12 Km" and anything under 1000 becomes "0
        // Km".
        String displayDistance = distance / 1000 + " Km";

        // engineHours is treated as milliseconds: 5,400,000 gives 90 total minutes, of which 90 %
        // 60 = 30, and 1 hour, shown as "1hr 30Min".
        long diffMinutes = engineHours / (60 * 1000) % 60;
        long diffHours = engineHours / (60 * 60 * 1000);
        String display = diffHours + "hr" + " " + diffMinutes + "Min";

        name = summary.getDeviceName();
        TextView deviceName = findViewById(R.id.deviceName);
        deviceName.setText(summary.getDeviceName());

        TextView averageSpeeds = findViewById(R.id.txtAvgSpeed);
        averageSpeeds.setText("" + averageVelocity);

        TextView maxSpeeds = findViewById(R.id.txtMaxSpeed);
        maxSpeeds.setText(maxVelocity);

        TextView distances = findViewById(R.id.txtDistance);
        distances.setText(displayDistance);

        TextView engineTime = findViewById(R.id.txtEngineHr);
        engineTime.setText(display);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if the screen goes before the summary arrives.
        progress.dismiss();
        super.onDestroy();
    }

}
