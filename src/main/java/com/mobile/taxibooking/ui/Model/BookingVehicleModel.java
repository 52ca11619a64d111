/*
 * Holds one vehicle rate offer from a booking response as twenty-three strings. They cover the
 * provider name and phone, rate and price types, vehicle category, name, id, lead time and image
 * url, and passenger and luggage limits. They also cover the airport, meet-and-greet, gratuity and
 * surcharge amounts, the total, an ETA, category and pickup-type codes, two messages and a rate
 * request id. The JSON constructor reads each key separately, so one missing key empties only its
 * own field. The no-argument constructor gives an all-empty instance.
 */
package com.mobile.taxibooking.ui.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingVehicleModel {
    /**
     * All fields start as "", so an unparsed or partly parsed instance never holds null strings
     * unless the JSON supplies them.
     */
    public String provider_name = "";
    public String provider_booking_phone = "";
    public String rate_type = "";
    public String rate_price_type = "";
    public String rate_vehicle_category = "";
    public String rate_vehicle_name = "";
    public String rate_vehicle_id = "";
    public String rate_vehicle_leadtime = "";
    public String rate_vehicle_image_url = "";
    public String rate_vehicle_max_passenger = "";
    public String rate_vehicle_max_luggage = "";
    /**
     * The fee and surcharge amounts stay as text, and nothing here adds them up. rate_total is
     * read from the JSON rather than computed from them.
     */
    public String rate_airport_fee = "";
    public String rate_meet_and_greet = "";
    public String rate_preferred_gratuity = "";
    public String rate_fuel_surcharge = "";
    public String rate_off_hours_surcharge = "";
    public String rate_total = "";
    /**
     * Stored exactly as the response sent it. Using it as a number needs a parse step elsewhere.
     */
    public String rate_eta_seconds = "";
    public String rate_flitways_category = "";
    public String rate_meet_greet_message = "";
    public String rate_curb_side_message = "";
    public String airport_pickup_type = "";
    public String rate_request_id = "";

    /**
     * Repeats the field initialisers, so the result matches a freshly declared instance.
     */
    public BookingVehicleModel() {
        provider_name = "";
        provider_booking_phone = "";
        rate_type = "";
        rate_price_type = "";
        rate_vehicle_category = "";
        rate_vehicle_name = "";
        rate_vehicle_id = "";
        rate_vehicle_leadtime = "";
        rate_vehicle_image_url = "";
        rate_vehicle_max_passenger = "";
        rate_vehicle_max_luggage = "";
        rate_airport_fee = "";
        rate_meet_and_greet = "";
        rate_preferred_gratuity = "";
        rate_fuel_surcharge = "";
        rate_off_hours_surcharge = "";
        rate_total = "";
        rate_eta_seconds = "";
        rate_flitways_category = "";
        rate_meet_greet_message = "";
        rate_curb_side_message = "";
        airport_pickup_type = "";
        rate_request_id = "";
    }

    /**
     * Each getString sits in its own try block, so a missing key throws JSONException only for
     * that field, and the catch sets it to "". For example,
     * {"provider_name":"A","rate_total":"42.50"} yields those two values and leaves the other
     * twenty-one fields "". A null item is not handled, because only JSONException is caught.
     */
    public BookingVehicleModel(JSONObject item) {
        try {
            this.provider_name = item.getString("provider_name");
        } catch (JSONException e) {
            this.provider_name = "";
        }
        try {
            this.provider_booking_phone = item.getString("provider_booking_phone");
        } catch (JSONException e) {
            this.provider_booking_phone = "";
        }
        try {
            this.rate_type = item.getString("rate_type");
        } catch (JSONException e) {
            this.rate_type = "";
        }
        try {
            this.rate_price_type = item.getString("rate_price_type");
        } catch (JSONException e) {
            this.rate_price_type = "";
        }
        try {
            this.rate_vehicle_category = item.getString("rate_vehicle_category");
        } catch (JSONException e) {
            this.rate_vehicle_category = "";
        }
        try {
            this.rate_vehicle_name = item.getString("rate_vehicle_name");
        } catch (JSONException e) {
            this.rate_vehicle_name = "";
        }
        try {
            this.rate_vehicle_id = item.getString("rate_vehicle_id");
        } catch (JSONException e) {
            this.rate_vehicle_id = "";
        }
        try {
            this.rate_vehicle_leadtime = item.getString("rate_vehicle_leadtime");
        } catch (JSONException e) {
            this.rate_vehicle_leadtime = "";
        }
        // An empty string here means the response carried no image url for this vehicle.
        try {
            this.rate_vehicle_image_url = item.getString("rate_vehicle_image_url");
        } catch (JSONException e) {
            this.rate_vehicle_image_url = "";
        }
        try {
            this.rate_vehicle_max_passenger = item.getString("rate_vehicle_max_passenger");
        } catch (JSONException e) {
            this.rate_vehicle_max_passenger = "";
        }
        try {
            this.rate_vehicle_max_luggage = item.getString("rate_vehicle_max_luggage");
        } catch (JSONException e) {
            this.rate_vehicle_max_luggage = "";
        }
        try {
            this.rate_airport_fee = item.getString("rate_airport_fee");
        } catch (JSONException e) {
            this.rate_airport_fee = "";
        }
        try {
            this.rate_meet_and_greet = item.getString("rate_meet_and_greet");
        } catch (JSONException e) {
            this.rate_meet_and_greet = "";
        }
        try {
            this.rate_preferred_gratuity = item.getString("rate_preferred_gratuity");
        } catch (JSONException e) {
            this.rate_preferred_gratuity = "";
        }
        try {
            this.rate_fuel_surcharge = item.getString("rate_fuel_surcharge");
        } catch (JSONException e) {
            this.rate_fuel_surcharge = "";
        }
        try {
            this.rate_off_hours_surcharge = item.getString("rate_off_hours_surcharge");
        } catch (JSONException e) {
            this.rate_off_hours_surcharge = "";
        }
        try {
            this.rate_total = item.getString("rate_total");
        } catch (JSONException e) {
            this.rate_total = "";
        }
        try {
            this.rate_eta_seconds = item.getString("rate_eta_seconds");
        } catch (JSONException e) {
            this.rate_eta_seconds = "";
        }
        try {
            this.rate_flitways_category = item.getString("rate_flitways_category");
        } catch (JSONException e) {
            this.rate_flitways_category = "";
        }
        try {
            this.rate_meet_greet_message = item.getString("rate_meet_greet_message");
        } catch (JSONException e) {
            this.rate_meet_greet_message = "";
        }
        try {
            this.rate_curb_side_message = item.getString("rate_curb_side_message");
        } catch (JSONException e) {
            this.rate_curb_side_message = "";
        }
        // Read the same way as the rate fields, so an offer without airport data still builds,
        // with this field left "".
        try {
            this.airport_pickup_type = item.getString("airport_pickup_type");
        } catch (JSONException e) {
            this.airport_pickup_type = "";
        }
        try {
            // The last key read. A missing rate_request_id leaves "" without affecting any field
            // parsed above.
            this.rate_request_id = item.getString("rate_request_id");
        } catch (JSONException e) {
            this.rate_request_id = "";
        }
    }
}
