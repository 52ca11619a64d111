package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Stand-in for Google Play services' Places geo data API: autocomplete predictions from
 * place/autocomplete/json (biased to the bounds' centre, else the device's last fix) and places
 * by id from place/details/json, at the Google web services stand-in.
 */
public class GeoDataApi {

    GeoDataApi() {
    }

    /**
     * The filter is ignored here, and the bounds only supply a centre point to bias toward, unlike
     * Play services, which uses the filter to restrict predictions to its place types.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
        final PendingResult<AutocompletePredictionBuffer> pendingResult = new PendingResult<>();
        HttpUrl.Builder url = HttpUrl.parse(Places.BASE_URL + "autocomplete/json").newBuilder()
                .addQueryParameter("input", query);
        String location = bounds != null ? bounds.getCenter().latitude + "," + bounds.getCenter().longitude
                : Places.deviceLocation(client.getContext());
        if (location != null) {
            url.addQueryParameter("location", location);
        }
        Places.get(url.build().toString(), new Places.Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                JSONArray items = json == null ? null : json.optJSONArray("predictions");
                for (int i = 0; items != null && i < items.length(); i++) {
                    predictions.add(new AutocompletePrediction(items.optJSONObject(i)));
                }
                pendingResult.setResult(new AutocompletePredictionBuffer(predictions));
            }
        });
        return pendingResult;
    }

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        PendingResult<PlaceBuffer> pendingResult = new PendingResult<>();
        fetchPlaces(placeIds, new ArrayList<Place>(), pendingResult);
        return pendingResult;
    }

    /** Looks the ids up one after another; the buffer fails as soon as one is not found. */
    private void fetchPlaces(final String[] placeIds, final List<Place> places, final PendingResult<PlaceBuffer> pendingResult) {
        if (places.size() == placeIds.length) {
            pendingResult.setResult(new PlaceBuffer(true, places));
            return;
        }
        HttpUrl url = HttpUrl.parse(Places.BASE_URL + "details/json").newBuilder()
                .addQueryParameter("placeid", placeIds[places.size()]).build();
        Places.get(url.toString(), new Places.Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                if (Place.isOk(json) && json.optJSONObject("result") != null) {
                    places.add(new Place(json.optJSONObject("result")));
                    fetchPlaces(placeIds, places, pendingResult);
                } else {
                    pendingResult.setResult(new PlaceBuffer(false, new ArrayList<Place>()));
                }
            }
        });
    }
}
