/*
 * Holds the top-level fields of a vehicle booking response as sixteen strings. They cover the
 * request time, message, currency, key, pickup and destination addresses and coordinates, pickup
 * time, miles, estimated travel time, vehicle count, an airport flag and a deeplink. The JSON
 * constructor reads each key in its own try block, so a missing key empties just that field
 * instead of failing the whole object. The no-argument constructor gives an instance where every
 * field is "".
 */
package com.mobile.taxibooking.ui.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingVehicleMainData {
    /**
     * Every field is a String, even for numeric-looking values such as miles or lat_from. Values
     * keep the text form the JSON gave, and "" marks a key that was absent.
     */
    public String request_time = "";
    public String message = "";
    public String currency = "";
    public String key = "";
    public String pickup_address = "";
    public String destination_address = "";
    public String pickup_time = "";
    public String miles = "";
    public String estimate_travel_time = "";
    public String total_vehicles = "";
    public String lat_from = "";
    public String long_from = "";
    public String lat_to = "";
    public String long_to = "";
    public String is_pickup_airport = "";
    public String response_deeplink = "";

    /**
     * Repeats the field initialisers, so the result matches a freshly declared instance.
     */
    public BookingVehicleMainData() {
        request_time = "";
        message = "";
        currency = "";
        key = "";
        pickup_address = "";
        destination_address = "";
        pickup_time = "";
        miles = "";
        estimate_travel_time = "";
        total_vehicles = "";
        lat_from = "";
        long_from = "";
        lat_to = "";
        long_to = "";
        is_pickup_airport = "";
        response_deeplink = "";
    }

    /**
     * getString throws JSONException when a key is missing, and each catch stores "" for that
     * field alone. For example, {"message":"ok"} yields message "ok" and the other fifteen fields
     * "". A null item is not covered, because only JSONException is caught.
     */
    public BookingVehicleMainData(JSONObject item) {
        try {
            this.request_time = item.getString("request_time");
        } catch (JSONException e) {
            this.request_time = "";
        }

        try {
            this.message = item.getString("message");
        } catch (JSONException e) {
            this.message = "";
        }

        try {
            this.currency = item.getString("currency");
        } catch (JSONException e) {
            this.currency = "";
        }

        try {
            this.key = item.getString("key");
        } catch (JSONException e) {
            this.key = "";
        }

        try {
            this.pickup_address = item.getString("pickup_address");
        } catch (JSONException e) {
            this.pickup_address = "";
        }

        try {
            this.destination_address = item.getString("destination_address");
        } catch (JSONException e) {
            this.destination_address = "";
        }

        try {
            this.pickup_time = item.getString("pickup_time");
        } catch (JSONException e) {
            this.pickup_time = "";
        }

        try {
            this.miles = item.getString("miles");
        } catch (JSONException e) {
            this.miles = "";
        }

        try {
            this.estimate_travel_time = item.getString("estimate_travel_time");
        } catch (JSONException e) {
            this.estimate_travel_time = "";
        }

        try {
            this.total_vehicles = item.getString("total_vehicles");
        } catch (JSONException e) {
            this.total_vehicles = "";
        }

        try {
            this.lat_from = item.getString("lat_from");
        } catch (JSONException e) {
            this.lat_from = "";
        }

        try {
            this.long_from = item.getString("long_from");
        } catch (JSONException e) {
            this.long_from = "";
        }

        try {
            this.lat_to = item.getString("lat_to");
        } catch (JSONException e) {
            this.lat_to = "";
        }

        try {
            this.long_to = item.getString("long_to");
        } catch (JSONException e) {
            this.long_to = "";
        }

        // Kept as text rather than parsed to a boolean, in whatever form the response used.
        try {
            this.is_pickup_airport = item.getString("is_pickup_airport");
        } catch (JSONException e) {
            this.is_pickup_airport = "";
        }

        try {
            this.response_deeplink = item.getString("response_deeplink");
        } catch (JSONException e) {
            this.response_deeplink = "";
        }
    }
}
