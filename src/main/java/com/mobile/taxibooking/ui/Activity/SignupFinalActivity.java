/*
 * Collects the final sign-up details, sends them with the phone and country chosen on earlier
 * screens, and on success stores the returned user and opens the main screen in a new task.
 * onCreate reads the country index and phone from the intent, styles the fields, wires the terms,
 * sign-in and Next actions, and starts two keyboard helpers. The helpers share the keyinputDelay
 * counter. Input, focus and an open keyboard reset it, while a 100 ms loop counts it up and hides
 * the keyboard when it reaches 50. Failed or unparseable sign-up calls retry under a retries
 * counter that is never reset.
 */
package com.mobile.taxibooking.ui.Activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupFinalActivity extends AppCompatActivity {
    @BindView(R.id.lblTerm) TextView lblTerm;
    @BindView(R.id.lblAgree) TextView lblAgree;
    @BindView(R.id.lblSignin) TextView lblSignin;
    @BindView(R.id.lblAlready) TextView lblAlready;
    @BindView(R.id.txtFirstName) EditText txtFirstName;
    @BindView(R.id.txtEmail) EditText txtEmail;
    @BindView(R.id.txtPassword) EditText txtPassword;
    @BindView(R.id.realFrame) LinearLayout realFrame;
    @BindView(R.id.myScrollView) ScrollView myScrollView;

    private KProgressHUD kProgressHUD;
    /**
     * This is an index into CountryPickerActivity's country list, and it is 0 when the intent has
     * no such extra.
     */
    private int countryArrayIndex;
    /**
     * The phone number is taken from the intent unchanged, and it is null if the extra is absent.
     */
    private String phoneNumber;
    /**
     * This counts ticks of the 100 ms loop since the last reset, which comes from input, focus or
     * the keyboard detector.
     */
    private int keyinputDelay = 0;
    private int retries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_final);
        ButterKnife.bind(this);

        countryArrayIndex = getIntent().getIntExtra("countryArrayIndex",0);
        phoneNumber = getIntent().getStringExtra("phoneNumber");

        Typeface tfl = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        txtFirstName.setTypeface(tfl);
        txtEmail.setTypeface(tfl);
        txtPassword.setTypeface(tfl);

        lblAgree.setTypeface(tfl);
        lblTerm.setTypeface(tfl);
        lblAlready.setTypeface(tfl);
        lblSignin.setTypeface(tfl);

        // Opens the terms page in whichever app handles a VIEW intent for that web address.
        lblTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ride-service.example/terms"));
                startActivity(browserIntent);
            }
        });

        lblSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the login screen on top of this one without finishing it, so back returns
                // here.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signupFinal();
            }
        });

        // After 50 ms, realFrame's height is fixed at the full display height in pixels, so the
        // form inside the scroll view is exactly one screen tall.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //set real height of our view
                Resources resources = getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, metrics.heightPixels);
                realFrame.setLayoutParams(params);

            }
        }, 50);

        // Sets up the idle-hide loop once the views are bound.
        autoHideKeyboard();

        final View activityRootView = findViewById(R.id.dectectView);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // This runs on every layout pass. The root height minus the detect view's
                        // height grows when the window shrinks for the soft keyboard. Above 200 dp
                        // it counts as the keyboard being open, so the idle counter resets and the
                        // scroll view moves to the first-name field's top offset.
                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - activityRootView.getHeight();
                        if (heightDiff > App.dpToPx(getApplicationContext(), 200)) { // if more than 200 dp, it's probably a keyboard...
                            keyinputDelay = 0;
                            myScrollView.scrollTo(0, txtFirstName.getTop());
                        }
                    }
                });
    }

    /**
     * Installs the same three listeners on all three fields, each of which resets keyinputDelay,
     * and then starts checkDelayKeyboard once.
     */
    private void autoHideKeyboard() {
        View.OnFocusChangeListener showKeyboardListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyinputDelay = 0;
                }
            }
        };

        View.OnKeyListener keyActiveListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keyinputDelay = 0;
                // Returning false leaves the key event to the field, so typing works as usual.
                return false;
            }
        };

        TextWatcher changeTextListener = new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                keyinputDelay = 0;
            }

            public void afterTextChanged(Editable editable) {
            }
        };

        txtEmail.setOnKeyListener(keyActiveListener);
        txtEmail.setOnFocusChangeListener(showKeyboardListener);
        txtEmail.addTextChangedListener(changeTextListener);

        txtFirstName.setOnKeyListener(keyActiveListener);
        txtFirstName.setOnFocusChangeListener(showKeyboardListener);
        txtFirstName.addTextChangedListener(changeTextListener);

        txtPassword.setOnKeyListener(keyActiveListener);
        txtPassword.setOnFocusChangeListener(showKeyboardListener);
        txtPassword.addTextChangedListener(changeTextListener);

        checkDelayKeyboard();
    }

    private void checkDelayKeyboard() {
        keyinputDelay++;
        // The keyboard hides only on the tick where the count is exactly 50, about 5 seconds (50 ×
        // 100 ms) after the last reset. Later ticks count past 50 without hiding again until
        // something resets the counter.
        if(keyinputDelay==50) App.hideKeyboard(this);

        // Reschedules itself every 100 ms until the screen closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    checkDelayKeyboard();
            }
        }, 100);
    }

    private void signupFinal() {
        // Country data comes from CountryPickerActivity's static list at the index passed in, and
        // the id becomes a String by concatenation.
        String country_id = "" + CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).country_id;
        String country_code = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).countryNumber;

        //show lading
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        JSONObject params = new JSONObject();

        try {
            params.put("country_id", country_id);
            params.put("country_code", country_code);
            params.put("phone", phoneNumber);
            // The three fields are sent as typed, with no checks here. Any retry reads them again.
            params.put("email", txtEmail.getText().toString());
            params.put("fullname", txtFirstName.getText().toString());
            params.put("password", txtPassword.getText().toString());
            params.put("device_id", "");
            params.put("device_type", "android");
            params.put("device_token",App.getInstance().device_token);

            // The external account block is added only when SignupMainActivity's flag is set and
            // its id has more than one character.
            if(SignupMainActivity.isFacebook && SignupMainActivity.fID.length()>1) {
                JSONObject f_params = new JSONObject();
                f_params.put("type", "facebook");
                f_params.put("id", SignupMainActivity.fID);
                params.put("external", f_params);
            }

            // Retries call signupFinal again, so they re-read the current field text and build a
            // new progress HUD; there are at most App.MAX_RETRIES, while the screen is open.
            WebService.getInstance().callApiJsonTextParamByJsonData(this, App.SIGNUP, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    //hide loading
                    if(kProgressHUD.isShowing()) kProgressHUD.dismiss();
                    App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK , 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The old retries value is compared and then incremented, and only
                            // while the screen is not finishing. With a limit of 3, three retries
                            // run.
                            if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                signupFinal();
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
                            // The user model is filled from the response data before startMain, so
                            // the main screen sees the new user. A missing data object throws and
                            // goes to the retry path.
                            App.getInstance().userModel.setUserData(resultRoot.getJSONObject("data"));
                            startMain();
                        } else {
                            // A false status shows the server's code and description and does not
                            // retry. The user can press Next again.
                            App.getInstance().showErrorMessage(getApplicationContext(), "Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK , 0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                    signupFinal();
                            }
                        }, 500);
                    }
                }
            });
        } catch (JSONException e) {
            // Here a failure while building the params also hides the HUD and goes into the same
            // bounded retry as network errors.
            e.printStackTrace();
            if(kProgressHUD.isShowing()) kProgressHUD.dismiss();
            App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK , 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && retries++ < App.MAX_RETRIES)
                        signupFinal();
                }
            }, 500);
        }
    }

    private void startMain() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TASK together with NEW_TASK starts MainActivity as the root of a fresh task and
        // removes this and the earlier sign-up screens, so back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
