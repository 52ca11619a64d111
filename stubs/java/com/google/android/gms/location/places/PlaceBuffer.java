package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * Stand-in for Google Play services' buffer of places looked up by id, with the call's status.
 */
public class PlaceBuffer {

    private final Status status;
    private final List<Place> places;

    PlaceBuffer(boolean success, List<Place> places) {
        this.status = new Status(success);
        this.places = places;
    }

    public Status getStatus() {
        return status;
    }

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
    }
}
