/*
 * Holds the details of a trip in progress, including its driver and vehicle, and is created either
 * blank or from one JSON object. The JSON constructor reads each key in its own try block. A key
 * that is absent or cannot be converted falls back to an empty string or zero, and the other keys
 * still load. The fare is parsed from text into a number, and the driver position, bearing and
 * remaining time are read as numbers so callers can use them without converting.
 */
package com.mobile.taxibooking.ui.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentTripModel {

    /**
     * Kept as text; the history record, by contrast, reads its voucher number as an integer.
     */
    public String voucher_no = "";
    public String pickup = "";
    public String destination = "";
    public double fare_price = 0.0;
    public String trip_date = "";
    public String trip_status = "";
    public String trip_eta_status = "";

    public String source_name = "";

    public String driver_name = "";
    public String driver_phone = "";
    /**
     * A missing coordinate leaves 0, so a position of 0,0 cannot be told apart from a real reading
     * at that point.
     */
    public double driver_lat = 0;
    public double driver_lng = 0;
    public String driver_img = "";
    public String vehicle_img = "";
    public String vehicle_make = "";
    public String vehicle_model = "";
    public String vehicle_license_plate = "";
    /**
     * Read with getDouble, so a fractional value such as 90.5 is kept rather than truncated.
     */
    public double destination_eta_seconds = 0;
    public float location_bearing = 0;
    public String payment_method = "";
    public String text = "";
    public String credit_card = "";

    /**
     * Sets every field to the same blank or zero value its initializer already gives, which
     * produces a placeholder trip.
     */
    public CurrentTripModel(){

        this.voucher_no = "";
        this.pickup = "";
        this.destination = "";
        this.fare_price = 0.0;
        this.trip_date = "";
        this.trip_status = "";
        this.trip_eta_status = "";
        this.source_name = "";
        this.driver_name = "";
        this.driver_phone = "";
        this.driver_lat = 0;
        this.driver_lng = 0;
        this.driver_img = "";
        this.vehicle_img = "";
        this.vehicle_make = "";
        this.vehicle_model = "";
        this.vehicle_license_plate = "";
        this.destination_eta_seconds = 0;
        this.location_bearing = 0;
        this.payment_method = "";
        this.text = "";
        this.credit_card = "";

    }

    /**
     * Requires a non-null item: a null makes the first getString call throw NullPointerException,
     * and none of the catches here handle it.
     */
    public CurrentTripModel(JSONObject item){

        try {
            this.voucher_no = item.getString("voucher_no");
        }catch (JSONException ex){
            this.voucher_no = "";
        }

        try {
            this.pickup = item.getString("pickup");
        }catch (JSONException ex){
            this.pickup = "";
        }

        try {
            this.destination = item.getString("destination");
        }catch (JSONException ex){
            this.destination = "";
        }

        try {
            // The fare arrives as a string. Commas are removed before parsing, so "1,250.50"
            // becomes 1250.5. An empty or non-numeric string leaves the fare at 0.0, as a missing
            // one does.
            this.fare_price = Double.parseDouble(item.getString("fare_price").replace(",", ""));
        }catch (JSONException | NumberFormatException ex){
            this.fare_price = 0.0;
        }

        try {
            this.trip_date = item.getString("trip_date");
        }catch (JSONException ex){
            this.trip_date = "";
        }

        try {
            this.trip_status = item.getString("trip_status");
        }catch (JSONException ex){
            this.trip_status = "";
        }

        try {
            this.trip_eta_status = item.getString("trip_eta_status");
        }catch (JSONException ex){
            this.trip_eta_status = "";
        }

        try {
            this.source_name = item.getString("source_name");
        }catch (JSONException ex){
            this.source_name = "";
        }

        try {
            this.driver_name = item.getString("driver_name");
        }catch (JSONException ex){
            this.driver_name = "";
        }

        try {
            this.driver_phone = item.getString("driver_phone");
        }catch (JSONException ex){
            this.driver_phone = "";
        }

        try {
            // The org.json getDouble call also accepts a numeric string, so "40.7" loads as 40.7.
            // A value that is neither a number nor a parsable string throws, which leaves 0.
            this.driver_lat = item.getDouble("driver_lat");
        }catch (JSONException ex){
            this.driver_lat = 0;
        }

        try {
            this.driver_lng = item.getDouble("driver_lng");
        }catch (JSONException ex){
            this.driver_lng = 0;
        }

        try {
            this.driver_img = item.getString("driver_img");
        }catch (JSONException ex){
            this.driver_img = "";
        }

        try {
            this.vehicle_img = item.getString("vehicle_img");
        }catch (JSONException ex){
            this.vehicle_img = "";
        }

        try {
            this.vehicle_make = item.getString("vehicle_make");
        }catch (JSONException ex){
            this.vehicle_make = "";
        }

        try {
            this.vehicle_model = item.getString("vehicle_model");
        }catch (JSONException ex){
            this.vehicle_model = "";
        }

        try {
            this.vehicle_license_plate = item.getString("vehicle_license_plate");
        }catch (JSONException ex){
            this.vehicle_license_plate = "";
        }

        try {
            this.destination_eta_seconds = item.getDouble("destination_eta_seconds");
        }catch (JSONException ex){
            this.destination_eta_seconds = 0;
        }

        try {
            // The JSON double is narrowed to float, which keeps about seven significant digits;
            // for example, 123.456789 becomes roughly 123.45679.
            this.location_bearing = (float)item.getDouble("location_bearing");
        }catch (JSONException ex){
            this.location_bearing = 0;
        }

        try {
            this.payment_method = item.getString("payment_method");
        }catch (JSONException ex){
            this.payment_method = "";
        }

        try {
            this.text = item.getString("text");
        }catch (JSONException ex){
            this.text = "";
        }

        try {
            // Stored exactly as received, with no masking applied here.
            this.credit_card = item.getString("credit_card");
        }catch (JSONException ex){
            this.credit_card = "";
        }
    }
}
