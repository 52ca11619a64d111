/*
 * Lets the signed-in user view and change three notification opt-ins and send them to the server.
 * Each option's state lives in the tag of its FrameLayout row: a non-null tag means selected, and
 * the matching ImageView only mirrors that tag. onCreate binds the views, clears all three tags,
 * wires the toggles and then calls getNoty, which marks the rows the server reports as 1. Done
 * calls saveNoty, which turns the tags back into 0/1 values and closes the screen on success. Both
 * network calls share one progress HUD field and one retries counter.
 */
package com.mobile.taxibooking.ui.Activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    /**
     * These fields are filled by ButterKnife.bind in onCreate, so nothing may touch them before
     * that call.
     */
    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.lblNotification) TextView lblNotification;
    @BindView(R.id.btnDone) TextView btnDone;
    @BindView(R.id.lblAlert) TextView lblAlert;
    @BindView(R.id.lblLetter) TextView lblLetter;
    @BindView(R.id.lblOffer) TextView lblOffer;

    @BindView(R.id.imgAlert) ImageView imgAlert;
    @BindView(R.id.imgLetter) ImageView imgLetter;
    @BindView(R.id.imgOffer) ImageView imgOffer;

    @BindView(R.id.btnAlert) FrameLayout btnAlert;
    @BindView(R.id.btnOffer) FrameLayout btnOffer;
    @BindView(R.id.btnLetter) FrameLayout btnLetter;

    /**
     * Each getNoty and saveNoty call replaces this with a new HUD, and a callback dismisses
     * whichever HUD the field holds when it runs.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Load and save retries share this counter, and nothing but the retry checks ever changes it,
     * so retries spent by getNoty leave fewer for saveNoty while the screen stays open.
     */
    private int retries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        ButterKnife.bind(this);
        // The font is loaded from app assets on each creation and applied to every label and to
        // the Done button.
        Typeface tfl = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        lblTitle.setTypeface(tfl);
        lblNotification.setTypeface(tfl);
        btnDone.setTypeface(tfl);
        lblAlert.setTypeface(tfl);
        lblLetter.setTypeface(tfl);
        lblOffer.setTypeface(tfl);

        // Every option starts unselected, and getNoty later sets the tag of each option the server
        // reports as 1.
        btnAlert.setTag(null);
        btnOffer.setTag(null);
        btnLetter.setTag(null);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the state and the icon follows it. With a null tag, the else
                // branch stores "Selected" and leaves isChecked false, the flip makes it true, and
                // the check icon shows. With a tag present, the tag is cleared and isChecked goes
                // from true to false, so the uncheck icon shows.
                Boolean isChecked = false;
                if(v.getTag()!=null) {
                    isChecked = true;
                    v.setTag(null);
                }
                else{
                    v.setTag("Selected");
                }
                isChecked = !isChecked;
                if(isChecked) imgAlert.setImageResource(R.mipmap.check);
                else imgAlert.setImageResource(R.mipmap.uncheck);
            }
        });

        // This is the same toggle as the alert row, applied to the offer row and its icon.
        btnOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isChecked = false;
                if(v.getTag()!=null) {
                    isChecked = true;
                    v.setTag(null);
                }
                else{
                    v.setTag("Selected");
                }
                isChecked = !isChecked;
                if(isChecked) imgOffer.setImageResource(R.mipmap.check);
                else imgOffer.setImageResource(R.mipmap.uncheck);
            }
        });

        // This is the same toggle again, applied to the newsletter row and its icon.
        btnLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isChecked = false;
                if(v.getTag()!=null) {
                    isChecked = true;
                    v.setTag(null);
                }
                else{
                    v.setTag("Selected");
                }
                isChecked = !isChecked;
                if(isChecked) imgLetter.setImageResource(R.mipmap.check);
                else imgLetter.setImageResource(R.mipmap.uncheck);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNoty();
            }
        });
        // The saved settings load only after the toggles are wired, so options stored as 1 show as
        // checked once the response arrives.
        getNoty();
    }

    /**
     * Loads the saved opt-ins and marks the ones that are 1. Both a network failure and a response
     * that fails to parse retry after 500 ms, up to App.MAX_RETRIES times while the screen is open.
     * A status of false shows the server error and does not retry.
     */
    private void getNoty() {
        //show lading
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        JSONObject params = new JSONObject();

        try {
            // The request sends only the current user's id, read from the app-wide user model.
            params.put("user_id", App.getInstance().userModel.user_id);

            WebService.getInstance().callApiJsonTextParamByJsonData(this, App.GET_NOTY, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    //hide loading
                    if(kProgressHUD.isShowing()) kProgressHUD.dismiss();
                    // The network error message stays up while the delayed retry below waits to
                    // fire.
                    App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK , 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // retries++ compares the old value and then increments, and it runs
                            // only while the screen is not finishing. With a limit of 3, the
                            // checks see 0, 1 and 2 and call again, and the fourth check sees 3
                            // and stops.
                            if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                getNoty();
                        }
                    }, 500);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    // Any earlier network error message closes as soon as a response arrives, even
                    // if that response then fails to parse.
                    App.getInstance().closeErrorMessage();

                    //hide loading
                    if(kProgressHUD.isShowing()) kProgressHUD.dismiss();
                    try {
                        // getBoolean throws JSONException when status is missing or not boolean,
                        // which sends control to the retry path below.
                        Boolean status =resultRoot.getBoolean("status");
                        if(status) {
                            // Each flag is read on its own. A missing data object or key throws
                            // and jumps to the catch, but flags already applied stay in place.
                            // Only a value of 1 sets a tag, so any other value leaves that row as
                            // it is.
                            if(resultRoot.getJSONObject("data").getInt("newsletter")==1){
                                btnLetter.setTag("Selected");
                                imgLetter.setImageResource(R.mipmap.check);
                            }
                            if(resultRoot.getJSONObject("data").getInt("app_alert")==1){
                                btnAlert.setTag("Selected");
                                imgAlert.setImageResource(R.mipmap.check);
                            }
                            if(resultRoot.getJSONObject("data").getInt("offers")==1) {
                                btnOffer.setTag("Selected");
                                imgOffer.setImageResource(R.mipmap.check);
                            }
                        } else {
                            // A false status shows the server's error code and description. If
                            // either field is missing, the catch below runs instead.
                            App.getInstance().showErrorMessage(getApplicationContext(), "Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK , 0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This is the same bounded retry as the failure path. Each retry
                                // builds a new HUD and a new request.
                                if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                    getNoty();
                            }
                        }, 500);
                    }
                }
            });
        } catch (JSONException e) {
            // This runs only if building the params fails. The exception is printed and no request
            // is sent.
            e.printStackTrace();
        }
    }

    /**
     * Sends the current tag states as 0/1 and closes the screen only when the server reports
     * success. Failures and unparseable responses retry after 500 ms, up to App.MAX_RETRIES times
     * while the screen is open.
     */
    private void saveNoty() {
        //show lading
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        JSONObject params = new JSONObject();

        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            // A null tag becomes 0 and any tag becomes 1. The alert and offer options are sent as
            // alert and offer, while getNoty reads them as app_alert and offers.
            if (btnLetter.getTag() == null) {
                params.put("newsletter", 0);
            } else {
                params.put("newsletter", 1);
            }
            if (btnAlert.getTag() == null) {
                params.put("alert", 0);
            } else {
                params.put("alert", 1);
            }
            if (btnOffer.getTag() == null) {
                params.put("offer", 0);
            } else {
                params.put("offer", 1);
            }

            WebService.getInstance().callApiJsonTextParamByJsonData(this, App.SAVE_NOTY, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    //hide loading
                    if(kProgressHUD.isShowing()) kProgressHUD.dismiss();
                    // On failure the HUD is hidden and the poor-network message is shown before
                    // the delayed retry is scheduled.
                    App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK , 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A retry rebuilds the params from the tags as they stand when it
                            // fires, so toggles changed during the 500 ms wait are sent.
                            if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                saveNoty();
                        }
                    }, 500);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    App.getInstance().closeErrorMessage();

                    //hide loading
                    if(kProgressHUD.isShowing()) kProgressHUD.dismiss();
                    try {
                        Boolean status =resultRoot.getBoolean("status");
                        if(status) {
                            // Success closes the screen. A false status keeps it open, so the user
                            // can press Done again.
                            finish();
                        } else {
                            App.getInstance().showErrorMessage(getApplicationContext(), "Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK , 0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The same bounded retry as the failure path, drawing on the
                                // counter shared with getNoty.
                                if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                    saveNoty();
                            }
                        }, 500);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
