/*
 * Holds a chosen booking date and time as separate fields plus a "yyyy-MM-dd HH:mm:ss" string
 * built from them. That string is handed out as is or reformatted through App helpers. An empty
 * formattedDatetime means no time was set, and the raw getter then substitutes the current time.
 */
package com.mobile.taxibooking.ui.Model;

import com.mobile.taxibooking.ui.Utility.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BookingTimeModel {
    public String formattedDatetime = "";
    public int year = 0;
    public int monthOfYear = 0;
    public int dayOfMonth = 0;
    public int hourOfDay = 0;
    public int minute = 0;

    public BookingTimeModel() {
        formattedDatetime = "";
        year = 0;
        monthOfYear = 0;
        dayOfMonth = 0;
        hourOfDay = 0;
        minute = 0;
    }

    public BookingTimeModel(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        // monthOfYear is treated as zero-based, so 0 becomes 01 and 11 becomes 12. hourOfDay 9 and
        // minute 5 give 09:05, and the seconds are always 00.
        this.formattedDatetime = String.format("%04d-%02d-%02d %02d:%02d:00", year, monthOfYear + 1, dayOfMonth, hourOfDay, minute);
    }

    public String getStringAsYYYY_MM_DD_HH_MM_SS() {
        String result = "";
        // The no-argument constructor leaves the string empty, so each call formats the current
        // moment in the device's default time zone. Two calls can therefore differ.
        if (this.formattedDatetime.isEmpty()) {
            Date currentTime = Calendar.getInstance().getTime();
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormatter.setTimeZone(TimeZone.getDefault());
            result = dateFormatter.format(currentTime);
        }else{
            result = this.formattedDatetime;
        }
        return result;
    }

    /**
     * getDate and getTime reformat the stored string with the patterns MMM dd yyyy and hh:mm a, a
     * 12-hour clock with an AM/PM marker. Unlike the raw getter, they do not fall back to the
     * current time when the string is empty.
     */
    public String getDate(){
        return App.getFormatDateStringFromDateString(this.formattedDatetime, "MMM dd yyyy");
    }

    public String getTime(){
        return App.getFormatDateStringFromDateString(this.formattedDatetime, "hh:mm a");
    }
}
