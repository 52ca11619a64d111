package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Play services' map marker: a position on the stand-in GoogleMap, kept in
 * the map's marker list until removed.
 */
public final class Marker {

    private final List<Marker> map;
    private LatLng position;
    private final boolean draggable;

    /** Made by the stand-in GoogleMap, which passes its marker list. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        position = options.getPosition();
        draggable = options.isDraggable();
        map.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void remove() {
        map.remove(this);
    }
}
