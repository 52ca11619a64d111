package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for Google Play services' autocomplete prediction: one entry of a place/autocomplete
 * answer (description, place_id, structured_formatting, types). The texts carry no styling.
 */
public class AutocompletePrediction {

    private final JSONObject json;

    AutocompletePrediction(JSONObject json) {
        this.json = json;
    }

    public String getPlaceId() {
        return json.optString("place_id");
    }

    /**
     * The style argument is ignored here, unlike Play services, which applies it to the parts of
     * the text that match the query.
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return json.optString("description");
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        JSONObject formatting = json.optJSONObject("structured_formatting");
        return formatting == null ? json.optString("description") : formatting.optString("main_text");
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        JSONObject formatting = json.optJSONObject("structured_formatting");
        return formatting == null ? "" : formatting.optString("secondary_text");
    }

    public List<Integer> getPlaceTypes() {
        return Place.types(json.optJSONArray("types"));
    }
}
