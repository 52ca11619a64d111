/*
 * Holds one saved payment card read from a JSON object and turns it into display values. These are
 * a logo resource chosen from the card type and a masked number that shows only the last four
 * characters. Each key falls back to -1 or an empty string when it is missing.
 */
package com.mobile.taxibooking.ui.Model;

import com.mobile.taxibooking.ui.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentModel {

    /**
     * -1 means no card id was present.
     */
    public int card_id = -1;
    public String card_name = "";
    public String card_number = "";
    public String card_cvv = "";
    public String card_zip_code = "";
    public String card_type = "";
    public String card_exp = "";
    public String card_primary = "";

    public PaymentModel(){
        this.card_id = -1;
        this.card_name = "";
        this.card_number = "";
        this.card_cvv = "";
        this.card_zip_code = "";
        this.card_type = "";
        this.card_exp = "";
        this.card_primary = "";
    }

    public PaymentModel(JSONObject cardInfo){

        try {
        this.card_id = cardInfo.getInt("card_id");
        }catch (JSONException ex){
            this.card_id = -1;
        }

        try {
            this.card_name = cardInfo.getString("card_name");
        }catch (JSONException ex){
            this.card_name = "";
        }

        try {
        this.card_number = cardInfo.getString("card_number");
        }catch (JSONException ex){
            this.card_number = "";
        }

        try {
        this.card_cvv = cardInfo.getString("card_cvv");
        }catch (JSONException ex){
            this.card_cvv = "";
        }

        try {
        this.card_zip_code = cardInfo.getString("card_zip_code");
        }catch (JSONException ex){
            this.card_zip_code = "";
        }

        try {
        this.card_type = cardInfo.getString("card_type");
        }catch (JSONException ex){
            this.card_type = "";
        }

        try {
        this.card_exp = cardInfo.getString("card_exp");
        }catch (JSONException ex){
            this.card_exp = "";
        }

        try {
            this.card_primary = cardInfo.getString("card_primary");
        }catch (JSONException ex){
            this.card_primary = "";
        }

    }

    /**
     * Matches card_type exactly and case-sensitively, so "Visa" or an empty type falls through to
     * the blank card image.
     */
    public int getImageResource(){
        if(this.card_type.equals("visa")){
            return R.mipmap.visa;
        }else if(this.card_type.equals("master_card")){
            return R.mipmap.mastercardimg;
        }else if(this.card_type.equals("discover")){
            return R.mipmap.discover;
        }else if(this.card_type.equals("american_express")){
            return R.mipmap.americanexp;
        }else{
            return R.mipmap.card_blank;
        }
    }

    /**
     * For "1234567890123456" this returns "***3456". A number shorter than four characters makes
     * substring throw on a negative index, and the catch leaves the plain "***" default; an empty
     * number gives "***" the same way.
     */
    public String getSecurityNumber(){
        String digital_number = "***";
        try {
            digital_number = "***"+this.card_number.substring(this.card_number.length() - 4);
        }catch (Exception ex){

        }

        return digital_number;
    }
}
