package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Play services' camera update factory (see CameraUpdate).
 */
public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null, 0);
    }

    /**
     * Moving the camera to this before the map is laid out works here, because the map stub
     * assumes a 320 dp square; Play services throws until the map has a size.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds.getCenter(), Float.NaN, bounds, padding);
    }
}
