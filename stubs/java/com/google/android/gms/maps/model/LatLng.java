package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' LatLng: a point in degrees, equal to any point with the
 * same latitude and longitude.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LatLng && Double.compare(latitude, ((LatLng) other).latitude) == 0
                && Double.compare(longitude, ((LatLng) other).longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
