/*
 * Plain mutable record for one country entry: a numeric id, name, code, number text and flag path.
 * The no-argument constructor sets id -1 and empty strings. The other constructor stores each
 * value as passed.
 */
package com.mobile.taxibooking.ui.Model;

public class CountryModel {
    public int country_id = -1;
    public String countryName;
    public String countryCode;
    public String countryNumber;
    public String flagPath;

    public CountryModel(){
        country_id = -1;
        countryName = "";
        countryCode = "";
        countryNumber = "";
        flagPath = "";
    }

    public CountryModel(int country_id, String countryName, String countryCode, String countryNumber, String flagPath) {
        this.country_id = country_id;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.countryNumber = countryNumber;
        this.flagPath = flagPath;
    }
}
