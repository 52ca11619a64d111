/*
 * Holds a driver's live position, heading and ETA, read from one JSON object; each key falls back
 * to 0 when it is absent or cannot be converted.
 */
package com.mobile.taxibooking.ui.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverModel {

    public int eta_seconds = 0;
    public float driver_direction = 0;
    public double lat = 0;
    public double lng = 0;

    public DriverModel(){
        this.eta_seconds = 0;
        this.driver_direction = 0;
        this.lat = 0;
        this.lng = 0;
    }

    public DriverModel(JSONObject item){

        try {
            // getInt truncates a fractional number, so 12.9 seconds becomes 12.
            this.eta_seconds = item.getInt("eta_seconds");
        }catch (JSONException ex){
            this.eta_seconds = 0;
        }

        try {
            // Narrowed from the JSON double to float.
            this.driver_direction =(float)item.getDouble("driver_direction");
        }catch (JSONException ex){
            this.driver_direction = 0;
        }

        try {
            this.lat =item.getDouble("lat");
        }catch (JSONException ex){
            this.lat = 0;
        }

        try {
            this.lng =item.getDouble("lng");
        }catch (JSONException ex){
            this.lng = 0;
        }
    }
}
