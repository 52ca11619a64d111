package com.google.android.gms.location.places;

import android.content.Context;

import com.google.android.gms.tasks.Task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Stand-in for Google Play services' place detection client: the current place is the list of
 * places that the Google web services stand-in's place/nearbysearch finds around the device's
 * last known fix. Without a fix or an answer, the task fails.
 */
public class PlaceDetectionClient {

    private final Context context;

    PlaceDetectionClient(Context context) {
        this.context = context;
    }

    public Task<PlaceLikelihoodBufferResponse> getCurrentPlace(Object placeFilter) {
        final Task<PlaceLikelihoodBufferResponse> task = new Task<>();
        String location = Places.deviceLocation(context);
        if (location == null) {
            task.complete(null, new IllegalStateException("No device location"));
            return task;
        }
        HttpUrl url = HttpUrl.parse(Places.BASE_URL + "nearbysearch/json").newBuilder()
                .addQueryParameter("location", location)
                .addQueryParameter("radius", "500").build();
        Places.get(url.toString(), new Places.Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                if (!Place.isOk(json)) {
                    task.complete(null, new IllegalStateException("No nearby places answer"));
                    return;
                }
                List<PlaceLikelihood> likelihoods = new ArrayList<>();
                JSONArray results = json.optJSONArray("results");
                for (int i = 0; results != null && i < results.length(); i++) {
                    likelihoods.add(new PlaceLikelihood(new Place(results.optJSONObject(i))));
                }
                task.complete(new PlaceLikelihoodBufferResponse(likelihoods), null);
            }
        });
        return task;
    }
}
