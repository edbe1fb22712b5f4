// Stand-in for the Google Maps API (stubs/maps, see README): the real map is drawn by Google Play
// services, which the host here lacks.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
