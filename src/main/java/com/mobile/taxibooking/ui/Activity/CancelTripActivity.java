/*
 * Asks the user to confirm cancelling the selected booking and, on yes, posts a cancel request
 * with the user id, voucher number, local time and UTC offset. A progress HUD that cannot be
 * dismissed by the user blocks input during the call. On success, the returned trip status is
 * written back into the App trip object the voucher came from, and the cancelled-trip screen
 * opens. A refused cancel shows an error, while network failures and unreadable replies re-send
 * the whole request after a delay, sharing one retry counter for the life of the screen.
 */
package com.mobile.taxibooking.ui.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelTripActivity extends Activity {

    /**
     * A new HUD is created on each cancelTrip call, including retries, and the callbacks dismiss
     * whichever one is current.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Counts re-sends across all three failure paths; it is not reset, because a successful cancel
     * finishes the screen.
     */
    private int retries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_trip);

        App.getInstance().setRobotoLightFontForContainer(findViewById(R.id.content));

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelTrip();
            }
        });
    }

    /**
     * The retry runnables call this method again, so each attempt rebuilds its parameters and
     * sends a fresh date_time.
     */
    void cancelTrip(){
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        JSONObject params = new JSONObject();

        try {
            params.put("user_id", App.getInstance().userModel.user_id);

            // Same choice as the assistance screen: the history entry wins, and otherwise
            // selectedCurrentTrip must be set.
            if (App.getInstance().selectedHistory == null)
                params.put("voucher_no", App.getInstance().selectedCurrentTrip.voucher_no);
            else
                params.put("voucher_no", App.getInstance().selectedHistory.voucher_no);

            // Formats the local wall-clock time on a 24-hour clock, which the time_zone offset
            // sent below places in UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateandTime = sdf.format(new Date());

            params.put("date_time", currentDateandTime);

            TimeZone tz = TimeZone.getDefault();
            // Offset in hours at this instant, including daylight saving. For example, 19800000 ms
            // / 3600000 gives "5.5", and -18000000 ms gives "-5.0", with a point in every locale.
            float hours = tz.getOffset(new Date().getTime())/(1000f *  60 * 60);
            String timeZone = String.format(Locale.US, "%.1f",hours);

            params.put("time_zone", timeZone);

            // Exactly one of the two callback methods handles the outcome of this request.
            WebService.getInstance().callApiJsonTextParamByJsonData(CancelTripActivity.this, App.CANCEL_TRIP, params, true, new WebService.WebServiceCallback(){
                @Override
                public void onFailure(Exception e){
                    // A failed call shows the network message and repeats the whole request after
                    // 500 ms, up to App.MAX_RETRIES times while the screen is open.
                    if(kProgressHUD.isShowing()) kProgressHUD.dismiss();
                    App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The post-increment makes the check compare before counting, so with
                            // App.MAX_RETRIES at 3, the values 0, 1 and 2 pass and three re-sends
                            // happen, and the fourth check stops. The isFinishing test stops a
                            // re-send once the user has left.
                            if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                cancelTrip();
                        }
                    }, 500);
                }

                @Override
                public void onResponse(JSONObject resultRoot){
                    // Any reply clears the error message left by an earlier failed attempt.
                    App.getInstance().closeErrorMessage();
                    if(kProgressHUD.isShowing()) kProgressHUD.dismiss();

                    try{
                        // A reply without a status key throws here and takes the catch path below,
                        // which treats it like a network failure and re-sends.
                        Boolean status = resultRoot.getBoolean("status");
                        if (status) {
                            // The status is stored on the same object the voucher was read from,
                            // so App state matches the server after the cancel.
                            if (App.getInstance().selectedHistory == null)
                                App.getInstance().selectedCurrentTrip.trip_status = resultRoot.getJSONObject("data").getString("trip_status");
                            else
                                App.getInstance().selectedHistory.trip_status = resultRoot.getJSONObject("data").getString("trip_status");

                            // The cancelled-trip screen is started before this one finishes.
                            startActivity(new Intent(CancelTripActivity.this, CancelledTripActivity.class));
                            finish();
                        }
                        else {
                            // This message uses the trip_status already held in App, because this
                            // branch does not read a status from the reply.
                            if(resultRoot.getString("error_code").equals("cancel_wrong_status")){
                                App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", String.format("The booking you are attemption to cancel has been completed as %s. Please contact support for assistance.", (App.getInstance().selectedHistory == null)? App.getInstance().selectedCurrentTrip.trip_status: App.getInstance().selectedHistory.trip_status), 0);
                            }
                            else {
                                // Any other refusal shows the server's error code and description
                                // as they were returned.
                                App.getInstance().showErrorMessage(getApplicationContext(), "Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                            }
                        }
                    }
                    catch(JSONException e){
                        // A success reply that lacks data or trip_status also lands here and
                        // triggers a re-send.
                        e.printStackTrace();
                        App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                    cancelTrip();
                            }
                        }, 500);
                    }
                }
            });
        }catch(JSONException e1){
            // Reached when putting a parameter into the JSON object throws; the HUD is dismissed
            // and the same delayed retry is scheduled.
            e1.printStackTrace();
            if(kProgressHUD.isShowing()) kProgressHUD.dismiss();
            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing() && retries++ < App.MAX_RETRIES)
                        cancelTrip();
                }
            }, 500);
        }catch(Exception e){
            // Any other exception is only printed, and no retry is scheduled.
            e.printStackTrace();
        }
    }
}
