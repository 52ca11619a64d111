package com.google.android.gms.location.places;

import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play services' buffer of places near the device, nearest first as the
 * nearby search answers them.
 */
public class PlaceLikelihoodBufferResponse implements Iterable<PlaceLikelihood> {

    private final List<PlaceLikelihood> likelihoods;

    PlaceLikelihoodBufferResponse(List<PlaceLikelihood> likelihoods) {
        this.likelihoods = likelihoods;
    }

    @Override
    public Iterator<PlaceLikelihood> iterator() {
        return likelihoods.iterator();
    }

    public void release() {
    }
}
