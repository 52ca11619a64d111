package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' marker image handle. The stand-in map draws nothing, so the
 * image is not kept.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
