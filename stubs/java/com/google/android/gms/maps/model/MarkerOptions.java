package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' marker options: position, icon and whether the marker can
 * be dragged.
 */
public final class MarkerOptions {

    private LatLng position;
    private boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
