/*
 * Holds a flight's name and code, read from the JSON keys "name" and "code"; either one that is
 * missing becomes an empty string.
 */
package com.mobile.taxibooking.ui.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class FlightModel {

    public String flightName = "";
    public String flightCode = "";
    public int id=0;

    public FlightModel(){
        this.flightName = "";
        this.flightCode = "";
        id=0;
    }

    public FlightModel(JSONObject item){

        // Neither constructor reads id from JSON, so it stays 0.
        id=0;

        try {
            this.flightName = item.getString("name");
        }catch (JSONException ex){
            this.flightName = "";
        }

        try {
            this.flightCode = item.getString("code");
        }catch (JSONException ex){
            this.flightCode = "";
        }

    }

}
