package com.google.android.gms.location.places;

import java.util.List;

/**
 * Stand-in for Google Play services' buffer of autocomplete predictions; empty when the Google
 * web services stand-in gave no answer.
 */
public class AutocompletePredictionBuffer {

    private final List<AutocompletePrediction> predictions;

    AutocompletePredictionBuffer(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    public int getCount() {
        return predictions.size();
    }

    public AutocompletePrediction get(int index) {
        return predictions.get(index);
    }

    public void release() {
    }
}
