/*
 * Holds one credit code entry parsed from JSON: a numeric id, plus the code, value and balance
 * kept as strings. Both constructors use -1 and "" as the defaults for absent data.
 */
package com.mobile.taxibooking.ui.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditModel {
    public int passenger_credit_code_id = -1;
    public String credit_code = "";
    public String credit_value = "";
    public String credit_balance = "";

    public CreditModel() {
        passenger_credit_code_id = -1;
        credit_code = "";
        credit_value = "";
        credit_balance = "";
    }

    public CreditModel(JSONObject item) {
        try {
            // getInt throws when the key is missing or its value cannot be read as a number. The
            // id then falls back to -1, the same default as the no-argument constructor. A numeric
            // string such as "12" is accepted as 12.
            this.passenger_credit_code_id = item.getInt("passenger_credit_code_id");
        } catch (JSONException e) {
            this.passenger_credit_code_id = -1;
        }

        try {
            this.credit_code = item.getString("credit_code");
        } catch (JSONException e) {
            this.credit_code = "";
        }

        try {
            this.credit_value = item.getString("credit_value");
        } catch (JSONException e) {
            this.credit_value = "";
        }

        try {
            this.credit_balance = item.getString("credit_balance");
        } catch (JSONException e) {
            this.credit_balance = "";
        }
    }
}
