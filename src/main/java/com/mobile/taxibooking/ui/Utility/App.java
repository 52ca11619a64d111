/*
 * Holds the single App instance that every screen reaches through getInstance, which returns null
 * until onCreate has run. Screens share the signed-in user, the booking choices and the selected
 * trip, voucher and payment by writing and reading its public fields, so a screen that reads one
 * depends on an earlier screen having set it. Messages are shown one at a time: showErrorMessage
 * first calls closeErrorMessage, which finishes the activity held in customToastActivity. The
 * static helpers do not touch that state; they convert and check card expiry, format server dates,
 * convert dp and sort JSON arrays.
 */
package com.mobile.taxibooking.ui.Utility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mobile.taxibooking.ui.Activity.CustomToastActivity;
import com.mobile.taxibooking.ui.Model.BookingTimeModel;
import com.mobile.taxibooking.ui.Model.BookingVehicleMainData;
import com.mobile.taxibooking.ui.Model.BookingVehicleModel;
import com.mobile.taxibooking.ui.Model.CurrentTripModel;
import com.mobile.taxibooking.ui.Model.HistoryModel;
import com.mobile.taxibooking.ui.Model.PaymentModel;
import com.mobile.taxibooking.ui.Model.UserModel;

import org.json.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The application: web service addresses and endpoint names, the messages the screens show, the
 * signed-in user and the state that the booking screens share.
 */
public class App extends Application {

    // The booking backend; the stub server in stubs/server answers here on this machine.
    public static final String SITE_URL = "http://localhost:8808/";
    public static final String MOBILE_WEBSERVICE = SITE_URL + "mobile/";

    /**
     * Endpoint names handed to WebService calls, as TripDetailActivity passes GET_HISTORY; the
     * tests count requests by these same names.
     */
    public static final String APP_INIT = "app_init";
    public static final String SIGNIN = "sign_in";
    public static final String SEND_CODE = "send_code";
    public static final String VERIFY = "verify";
    public static final String SIGNUP = "sign_up";
    public static final String SIGNOUT = "sign_out";
    public static final String UPDATE_ACCOUNT = "update_account";
    public static final String CURRENT_TRIP = "current_trip";
    public static final String GET_HISTORY = "get_history";
    public static final String CANCEL_TRIP = "cancel_trip";
    public static final String GET_CARD = "get_card";
    public static final String SAVE_CARD = "save_card";
    public static final String UPDATE_CARD = "update_card";
    public static final String DELETE_CARD = "delete_card";
    public static final String GET_NOTY = "get_noty";
    public static final String SAVE_NOTY = "save_noty";
    public static final String GET_FAVORITE = "get_favorite";
    public static final String UPDATE_FAVORITE = "update_favorite";
    public static final String GET_IATA_MATCH = "get_iata_match";
    public static final String GET_PROMO = "get_promo";
    public static final String UPDATE_DRIVER = "update_driver";
    public static final String GET_CREDIT = "get_credit";
    public static final String ADD_CREDIT = "add_credit";
    public static final String VIEW_CREDIT = "view_credit";
    public static final String APPLY_CREDIT = "apply_credit";

    // A request that fails is sent again by itself at most this many times on one screen.
    public static final int MAX_RETRIES = 2;

    public static final String BOOKING_KEY = "local-booking-key";
    public static final String CREDIT_KEY = "local-credit-key";

    /**
     * The tests assert these exact constants, so a change of wording shows up in both places at
     * once.
     */
    public static final String POOR_NETWORK = "Poor network connection. Please try again.";
    public static final String INVALID_PHONE = "Please enter a valid phone number.";
    public static final String RESEND_STR = "A new verification code has been sent.";
    public static final String FIRST_ERR = "Please enter your first name.";
    public static final String EMAIL_ERR = "Please enter a valid email address.";
    public static final String PWD_ERR = "Password should be at least 7 characters.";
    public static final String CARD_LENGTH_ERR = "Please enter a valid card number.";
    public static final String EXPIRE_MISSING = "Please enter the expiration date.";
    public static final String EXPIRE_INCOMPLETE = "The expiration date is incomplete or invalid.";
    public static final String CVV_MISSING = "Please enter the CVV.";
    public static final String CVV_INCOMPLETE = "The CVV is incomplete.";
    public static final String ZIP_MISSING = "Please enter the ZIP code.";
    public static final String ZIP_INCOMPLETE = "The ZIP code is incomplete.";

    /**
     * Assigned only in onCreate; it is static so that getInstance needs no context.
     */
    private static App mInstance;

    /**
     * Built in onCreate; after sign-in the tests read its user_id, phone and first_name.
     */
    public UserModel userModel;
    public String signature = "";
    /**
     * FirebaseInstanceId.getToken returns null while no token exists yet, so this can become null
     * in onCreate although it starts as "".
     */
    public String device_token = "";

    /**
     * A GPSTracker keeps its position only while it is the one stored here. Storing a new tracker
     * makes the old one stop listening at its next update.
     */
    public GPSTracker gps;
    /**
     * Whatever is stored here is finished by closeErrorMessage; null means there is no message
     * screen to close.
     */
    public Activity customToastActivity;
    public LatLng pickupPos;
    public LatLng destinationPos;
    public String pickupAddress = "";
    public String destinationAddress = "";
    public BookingTimeModel bookingTime = new BookingTimeModel();
    public ArrayList<BookingVehicleModel> bookingVehicleModels = new ArrayList<>();
    public BookingVehicleMainData bookingVehicleMainData = new BookingVehicleMainData();
    public PaymentModel selectedEditPayment = new PaymentModel();
    /**
     * Null has a meaning here: TripDetailActivity then looks up the pending trip by
     * selectedVoucherNo, and CancelledTripActivity falls back to selectedCurrentTrip.
     */
    public HistoryModel selectedHistory;
    public CurrentTripModel selectedCurrentTrip;
    /**
     * Compared as text with a trip's voucher_no after that number is turned into a String.
     */
    public String selectedVoucherNo = "";
    public String flightCode = "";
    public String flightName = "";
    public String flightNumber = "";
    public boolean flightAccept = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance already works for anything reached from the lines below.
        mInstance = this;
        userModel = new UserModel(this);
        device_token = FirebaseInstanceId.getInstance().getToken();
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    /**
     * Opens CustomToastActivity with the title and text; duration in ms, 0 keeps it until tapped.
     * The code is the server's error code, which the message screen does not show.
     */
    public void showErrorMessage(Context context, String title, String code, String text, int duration) {
        // Only one message screen is kept: the previous one is finished before the next one opens.
        closeErrorMessage();
        Intent intent = new Intent(context, CustomToastActivity.class);
        // Needed because callers may pass an application context, as TripDetailActivity does, and
        // starting an activity from a non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TITLE", title);
        intent.putExtra("CONTENT", text);
        intent.putExtra("DURATION", duration);
        context.startActivity(intent);
    }

    public void closeErrorMessage() {
        if (customToastActivity != null) {
            customToastActivity.finish();
            customToastActivity = null;
        }
    }

    public void setRobotoLightFontForContainer(ViewGroup container) {
        // A null container does nothing, for example when a layout has no R.id.content.
        if (container == null) {
            return;
        }
        // Reads the font file from assets on each call, so each screen gets its own Typeface
        // object.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        setFontForContainer(container, typeface);
    }

    /**
     * Walks the tree depth-first. Any TextView subclass, such as Button or EditText, also gets the
     * font.
     */
    private void setFontForContainer(ViewGroup container, Typeface typeface) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                setFontForContainer((ViewGroup) child, typeface);
            }
        }
    }

    /**
     * A fragment that is not attached passes a null activity: then there is no keyboard to hide.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The context is not read: keyboard listeners of detached fragments call this with null.
     */
    public static float dpToPx(Context context, float dp) {
        // Uses the system display density; for example, 16 dp at density 2.0 gives 32 px. The
        // result is not rounded.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Copies the elements with opt into a list, sorts that list and returns a new array, leaving
     * the input's order unchanged. The comparator receives the raw elements, for example
     * JSONObject rows, and must accept whatever the array holds.
     */
    public static JSONArray sort(JSONArray array, Comparator comparator) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.opt(i));
        }
        Collections.sort(list, comparator);
        return new JSONArray(list);
    }

    /**
     * Formats a server date ("yyyy-MM-dd HH:mm:ss") with the pattern; "" when it does not parse.
     */
    public static String getFormatDateStringFromDateString(String date, String pattern) {
        try {
            // Both formats use the default locale and time zone, so the wall-clock time is shown
            // unchanged. A null date throws NullPointerException inside parse and also gives "".
            Date parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
            return new SimpleDateFormat(pattern).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * Card expiry as the server keeps it, "MM/YYYY", from the typed "MMYY" or from the server's
     * own form.
     */
    public static String changeToMMYYYY(String expiry) {
        // Separators are dropped first, so "MM/YY", "MMYY" and "MM/YYYY" all reduce to plain
        // digits.
        String digits = expiry.replaceAll("[^0-9]", "");
        if (digits.length() == 4) {
            // Four digits are read as MMYY and the century 20 is inserted: "MMYY" becomes "MM20YY"
            // and then "MM/20YY".
            digits = digits.substring(0, 2) + "20" + digits.substring(2);
        }
        // With fewer than six digits, for example three typed digits, the input comes back
        // untouched. With more than six, only the first six are used.
        if (digits.length() < 6) {
            return expiry;
        }
        return digits.substring(0, 2) + "/" + digits.substring(2, 6);
    }

    /**
     * The typed form "MMYY" of the server's "MM/YYYY".
     */
    public static String changeTOMMYY(String expiry) {
        String digits = expiry.replaceAll("[^0-9]", "");
        // With fewer than six digits the stripped digits come back, so "MM/YY" gives "MMYY".
        // Otherwise the month and the last two digits of the year are kept.
        if (digits.length() < 6) {
            return digits;
        }
        return digits.substring(0, 2) + digits.substring(4, 6);
    }

    /**
     * A typed "MMYY" is valid when the month is 1 to 12 and the month has not passed.
     */
    public static boolean validExpirDate(String mmyy) {
        try {
            // Non-digits and inputs shorter than four characters give false instead of throwing.
            // Characters after the fourth are ignored.
            int month = Integer.parseInt(mmyy.substring(0, 2));
            int year = 2000 + Integer.parseInt(mmyy.substring(2, 4));
            Calendar now = Calendar.getInstance();
            int thisYear = now.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1. A card expiring in the current month
            // still counts as valid, and the year is always taken as 20YY.
            int thisMonth = now.get(Calendar.MONTH) + 1;
            return month >= 1 && month <= 12 && (year > thisYear || (year == thisYear && month >= thisMonth));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return false;
        }
    }
}
