/*
 * Caches the signed-in user's profile in the private preferences file "UserInfo". The constructor
 * loads every field from that file, with 0 or empty defaults. setUserData merges fields from a
 * JSON object and writes them back, and clearData blanks every field and writes that back. Both
 * writers go through saveData, so the file and these fields stay in step only when changes are
 * made through those two methods.
 */
package com.mobile.taxibooking.ui.Model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {

    public int user_id = 0;
    public String first_name = "";
    public String last_name = "";
    public String icon = "";
    public String user_group = "";
    public String email = "";
    public String phone = "";
    public String country_id = "";
    public String country_code = "";
    public String e_type = "";
    public String e_id = "";
    public String e_email = "";

    /**
     * Opened once in the constructor and reused by saveData for every write.
     */
    SharedPreferences sharedPreferences;

    Context context;

    public UserModel(Context mContext){

        this.context = mContext;
        //Shared Preference Private
        sharedPreferences = this.context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        // These defaults match the values clearData writes, so a cleared profile and one that was
        // never saved read back the same.
        user_id = sharedPreferences.getInt("user_id", 0);
        first_name = sharedPreferences.getString("first_name", "");
        last_name = sharedPreferences.getString("last_name", "");
        icon = sharedPreferences.getString("icon", "");
        user_group = sharedPreferences.getString("user_group", "");
        email = sharedPreferences.getString("email", "");
        phone = sharedPreferences.getString("phone", "");
        country_id = sharedPreferences.getString("country_id", "");
        country_code = sharedPreferences.getString("country_code", "");
        e_type = sharedPreferences.getString("e_type", "");
        e_id = sharedPreferences.getString("e_id", "");
        e_email = sharedPreferences.getString("e_email", "");

    }

    public void clearData() {
        this.user_id = 0;
        this.first_name = "";
        this.last_name = "";
        this.icon = "";
        this.user_group = "";
        this.email = "";
        this.phone = "";
        this.country_id = "";
        this.country_code = "";
        this.e_type = "";
        this.e_id = "";
        this.e_email = "";

        saveData();
    }

    private void saveData() {

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("user_id", user_id);
        editor.putString("first_name", first_name);
        editor.putString("last_name", last_name);
        editor.putString("icon", icon);
        editor.putString("user_group", user_group);
        editor.putString("email", email);
        editor.putString("phone", phone);
        editor.putString("country_id", country_id);
        editor.putString("country_code", country_code);
        editor.putString("e_type", e_type);
        editor.putString("e_id", e_id);
        editor.putString("e_email", e_email);
        // commit writes to storage synchronously on the calling thread before it returns.
        editor.commit();
    }

    /**
     * A field is overwritten only when its key is present in user; a missing or unconvertible key
     * leaves the previous value, so this merges rather than replaces. last_name and the e_ fields
     * are not read from the JSON and keep whatever was loaded.
     */
    public void setUserData(JSONObject user) {

        try {
            this.user_id = user.getInt("user_id");
        }catch (JSONException ex){

        }

        try {
            this.first_name = user.getString("first_name");
        }catch (JSONException ex){

        }

        // Read after first_name, so when both keys are present, "fname" wins.
        try {
            this.first_name = user.getString("fname");
        }catch (JSONException ex){

        }
        try {
            this.icon = user.getString("icon");
        }catch (JSONException ex){

        }

        try {
            this.user_group = user.getString("user_group");
        }catch (JSONException ex){

        }
        try {
            this.email = user.getString("email");
        }catch (JSONException ex){

        }

        try {
            this.phone = user.getString("phone");
        }catch (JSONException ex){

        }

        try {
            this.country_id = user.getString("country_id");
        }catch (JSONException ex){

        }

        try {
            this.country_code = user.getString("country_code");
        }catch (JSONException ex){

        }

        // Persists the merged values, including any that were left unchanged.
        saveData();
    }
}
