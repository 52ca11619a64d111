package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services' map-ready callback, called on the main thread.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
