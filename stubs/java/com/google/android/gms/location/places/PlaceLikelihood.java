package com.google.android.gms.location.places;

/**
 * Stand-in for Google Play services' place likelihood: one place near the device.
 */
public class PlaceLikelihood {

    private final Place place;

    PlaceLikelihood(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
