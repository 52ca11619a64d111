package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' polyline options: the points of the line. The stand-in map
 * draws nothing, so width and colour are not kept.
 */
public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
