/*
 * Holds one passenger credit code together with its value and remaining balance, read from a JSON
 * object; each key falls back on its own when it is missing.
 */
package com.mobile.taxibooking.ui.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class IATAModel {

    /**
     * Both constructors use -1 when the id is missing or is not an integer.
     */
    public int passenger_credit_code_id = -1;
    public String credit_code = "";
    /**
     * Value and balance stay as received text; neither is parsed as a number.
     */
    public String credit_value = "";
    public String credit_balance = "";

    public IATAModel(){
        this.passenger_credit_code_id = -1;
        this.credit_code = "";
        this.credit_value = "";
        this.credit_balance = "";
    }

    public IATAModel(JSONObject item){

        try {
            this.passenger_credit_code_id = item.getInt("passenger_credit_code_id");
        }catch (JSONException ex){
            this.passenger_credit_code_id = -1;
        }

        try {
            this.credit_code = item.getString("credit_code");
        }catch (JSONException ex){
            this.credit_code = "";
        }

        try {
            this.credit_value = item.getString("credit_value");
        }catch (JSONException ex){
            this.credit_value = "";
        }

        try {
            this.credit_balance = item.getString("credit_balance");
        }catch (JSONException ex){
            this.credit_balance = "";
        }
    }
}
