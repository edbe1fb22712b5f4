// Stand-in for the Google Maps API (stubs/maps, see README): the real map is drawn by Google Play
// services, which the host here lacks. It draws nothing: it keeps
// what it is told and logs, under the tag GoogleMap, each thing that a real map would show.
package com.google.android.gms.maps;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
    static final String TAG = "GoogleMap";
    private final FrameLayout area;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 15, 0, 0);
    private float maxZoom = 21;
    private InfoWindowAdapter infoWindowAdapter;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    GoogleMap(FrameLayout area) {
        this.area = area;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        Log.i(TAG, "marker added: " + marker.getTitle() + " at " + marker.getPosition() + ": " + marker.getSnippet());
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        Log.i(TAG, "line added: " + options.getPoints().size() + " points, width " + options.getWidth()
                + ", colour #" + Integer.toHexString(options.getColor()));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in has nothing to load, so the callback comes at once. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        callback.onMapLoaded();
    }

    /** There is no traffic layer here. */
    public void setTrafficEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = zoom;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition to = update.position != null ? update.position
                : new CameraPosition(update.bounds.getCenter(), camera.zoom, camera.tilt, camera.bearing);
        camera = new CameraPosition(to.target, Math.min(to.zoom, maxZoom), to.tilt, to.bearing);
        Log.i(TAG, "camera to " + camera.target + ", zoom " + camera.zoom + ", bearing " + camera.bearing);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return projection;
    }

    /** Called by Marker.showInfoWindow: shows the adapter's view over the map area, in place of the last one. */
    public void showInfoWindow(Marker marker) {
        if (infoWindowAdapter == null) {
            return;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        area.removeAllViews();
        if (view != null) {
            area.addView(view);
            Log.i(TAG, "info window:" + texts(view));
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
