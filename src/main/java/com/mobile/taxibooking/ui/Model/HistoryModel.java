/*
 * Holds one past trip for a history list, built blank or from a JSON object. Each key is read in
 * its own try block with a blank or zero fallback, so one bad key does not stop the rest from
 * loading. The fare is kept as raw text. The payment details come from a nested payment_method
 * object, from which the code derives a display label and the card value.
 */
package com.mobile.taxibooking.ui.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryModel {

    /**
     * Both constructors assign 0, so a built object holds 0, not -1, when no voucher number is
     * available.
     */
    public int voucher_no = -1;
    public String pickup = "";
    /**
     * A boxed Double: the getDouble result is autoboxed on assignment, and the 0.0 fallback keeps
     * it non-null.
     */
    public Double pickup_lat = 0.0;
    public Double pickup_lng = 0.0;
    public String destination = "";
    public Double destination_lat = 0.0;
    public Double destination_lng = 0.0;
    /**
     * Kept as received, with no comma stripping and no number parsing.
     */
    public String fare_price = "";
    public String trip_date = "";
    public String trip_status = "";
    public String trip_eta_status = "";
    public String driver_name = "";
    public String driver_phone = "";
    public String driver_img = "";
    public String vehicle_img = "";
    public String vehicle_make = "";
    public String vehicle_model = "";
    public String vehicle_license_plate = "";
    public String payment_method = "";
    public String credit_card = "";

    public HistoryModel(){
        this.voucher_no = 0;
        this.pickup = "";
        this.pickup_lat = 0.0;
        this.pickup_lng = 0.0;
        this.destination = "";
        this.destination_lat = 0.0;
        this.destination_lng = 0.0;
        this.fare_price = "";
        this.trip_date = "";
        this.trip_status = "";
        this.trip_eta_status = "";
        this.driver_name = "";
        this.driver_phone = "";
        this.driver_img = "";
        this.vehicle_img = "";
        this.vehicle_make = "";
        this.vehicle_model = "";
        this.vehicle_license_plate = "";
        this.payment_method = "";
        this.credit_card = "";
    }

    /**
     * Requires a non-null item; a null makes the first getInt call throw.
     */
    public HistoryModel(JSONObject item){

        try {
            this.voucher_no = item.getInt("voucher_no");
        }catch (JSONException ex){
            this.voucher_no = 0;
        }

        try {
            this.pickup = item.getString("pickup");
        }catch (JSONException ex){
            this.pickup = "";
        }

        try {
            this.pickup_lat = item.getDouble("pickup_lat");
        }catch (JSONException ex){
            this.pickup_lat = 0.0;
        }

        try {
            this.pickup_lng = item.getDouble("pickup_lng");
        }catch (JSONException ex){
            this.pickup_lng = 0.0;
        }

        try {
            this.destination = item.getString("destination");
        }catch (JSONException ex){
            this.destination = "";
        }

        try {
            this.destination_lat = item.getDouble("destination_lat");
        }catch (JSONException ex){
            this.destination_lat = 0.0;
        }

        try {
            this.destination_lng = item.getDouble("destination_lng");
        }catch (JSONException ex){
            this.destination_lng = 0.0;
        }

        try {
            this.fare_price = item.getString("fare_price");
        }catch (JSONException ex){
            this.fare_price = "";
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
            // Expects payment_method to be a nested object whose own payment_method key names the
            // method. The match is exact and case-sensitive: "paypal" gives "Paypal", while
            // "PayPal" or any other value gives "Credit Card". If the nested object or its key is
            // missing, the label is empty.
            this.payment_method =   item.getJSONObject("payment_method").getString("payment_method").equals("paypal")? "Paypal":"Credit Card";
        }catch (JSONException ex){
            this.payment_method = "";
        }

        try {
            // Reads the nested object twice: first for the method name, then for the value stored
            // under that name. For {"payment_method":"paypal","paypal":"x"} the result is "x". If
            // no key matches the method name, the result is empty.
            this.credit_card = item.getJSONObject("payment_method").getString(item.getJSONObject("payment_method").getString("payment_method"));
        }catch (JSONException ex){
            this.credit_card = "";
        }
    }
}
