/*
 * Turns one JSON result of a Places web answer into a place: types() maps each type name to 1001
 * plus its position in AREA_TYPES, else to its position in TYPES, and isOk() lets an answer with
 * no status pass while a null answer fails. Unlike the library, where Place is an interface, this
 * stub is a class built from JSON.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Google Play services' Place: one place from a Google web services answer
 * (place_id, name, formatted_address or vicinity, geometry.location, types). Type names become
 * Google's public Place.TYPE_* numbers (e.g. airport 2, locality 1009); unknown ones are 0.
 */
public class Place {

    private static final List<String> TYPES = Arrays.asList(("other accounting airport amusement_park aquarium "
            + "art_gallery atm bakery bank bar beauty_salon bicycle_store book_store bowling_alley bus_station cafe "
            + "campground car_dealer car_rental car_repair car_wash casino cemetery church city_hall clothing_store "
            + "convenience_store courthouse dentist department_store doctor electrician electronics_store embassy "
            + "establishment finance fire_station florist food funeral_home furniture_store gas_station "
            + "general_contractor grocery_or_supermarket gym hair_care hardware_store health hindu_temple "
            + "home_goods_store hospital insurance_agency jewelry_store laundry lawyer library liquor_store "
            + "local_government_office locksmith lodging meal_delivery meal_takeaway mosque movie_rental "
            + "movie_theater moving_company museum night_club painter park parking pet_store pharmacy "
            + "physiotherapist place_of_worship plumber police post_office real_estate_agency restaurant "
            + "roofing_contractor rv_park school shoe_store shopping_mall spa stadium storage store subway_station "
            + "synagogue taxi_stand train_station travel_agency university veterinary_care zoo").split(" "));
    private static final List<String> AREA_TYPES = Arrays.asList(("administrative_area_level_1 "
            + "administrative_area_level_2 administrative_area_level_3 colloquial_area country floor geocode "
            + "intersection locality natural_feature neighborhood political point_of_interest post_box postal_code "
            + "postal_code_prefix postal_town premise room route street_address sublocality sublocality_level_1 "
            + "sublocality_level_2 sublocality_level_3 sublocality_level_4 sublocality_level_5 subpremise "
            + "synthetic_geocode transit_station").split(" "));

    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;
    private final List<Integer> placeTypes;

    Place(JSONObject json) {
        id = json.optString("place_id");
        name = json.optString("name");
        address = json.optString("formatted_address", json.optString("vicinity"));
        JSONObject location = json.optJSONObject("geometry") == null ? null : json.optJSONObject("geometry").optJSONObject("location");
        latLng = location == null ? null : new LatLng(location.optDouble("lat"), location.optDouble("lng"));
        placeTypes = types(json.optJSONArray("types"));
    }

    static List<Integer> types(JSONArray names) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; names != null && i < names.length(); i++) {
            String type = names.optString(i);
            int area = AREA_TYPES.indexOf(type);
            types.add(area >= 0 ? 1001 + area : Math.max(TYPES.indexOf(type), 0));
        }
        return types;
    }

    /** True for an answer whose status is OK or ZERO_RESULTS. */
    static boolean isOk(JSONObject json) {
        String status = json == null ? "" : json.optString("status", "OK");
        return status.equals("OK") || status.equals("ZERO_RESULTS");
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public List<Integer> getPlaceTypes() {
        return placeTypes;
    }
}
