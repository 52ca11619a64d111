package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' polyline: a line of points on the stand-in GoogleMap, kept
 * in the map's line list until removed.
 */
public final class Polyline {

    private final List<Polyline> map;
    private final List<LatLng> points;

    /** Made by the stand-in GoogleMap, which passes its line list. */
    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        points = new ArrayList<>(options.getPoints());
        map.add(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.remove(this);
    }
}
