/*
 * Collects a country and a phone number, asks the web service to send a verification code, and on
 * a true status opens VerifyActivity with the country index and the number. The country comes from
 * CountryPickerActivity's shared list through countryArrayIndex, which the picker returns through
 * onActivityResult and updateCountry displays. A repeating 100 ms task counts idle ticks and hides
 * the keyboard after about five seconds without focus, key or text activity on the phone field. A
 * layout listener scrolls the form when the keyboard appears. Failed or unreadable responses
 * schedule retries that share one counter.
 */
package com.mobile.taxibooking.ui.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Model.CountryModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupPhoneActivity extends AppCompatActivity {

    @BindView(R.id.lblTitle)
    TextView lblTitle;
    @BindView(R.id.lblConfirm)
    TextView lblConfirm;
    @BindView(R.id.lblCountryStatic)
    TextView lblCountryStatic;
    @BindView(R.id.lblCountryName)
    TextView lblCountryName;
    @BindView(R.id.lblCountryCode)
    TextView lblCountryCode;
    @BindView(R.id.txtPhonenumber)
    EditText txtPhonenumber;
    @BindView(R.id.lblAgree)
    TextView lblAgree;
    @BindView(R.id.lblTerm)
    TextView lblTerm;
    @BindView(R.id.lblAlready)
    TextView lblAlready;
    @BindView(R.id.lblSignin)
    TextView lblSignin;
    @BindView(R.id.realFrame)
    LinearLayout realFrame;
    @BindView(R.id.myScrollView)
    ScrollView myScrollView;

    /**
     * Index into CountryPickerActivity.getCountryArrayList(); it stays 0 until the picker returns
     * a choice, and it is passed on to VerifyActivity.
     */
    private int countryArrayIndex = 0;
    /**
     * Request code that onActivityResult uses to recognise the picker's result.
     */
    private final static int COUNTRY_DLG = 200;
    private KProgressHUD kProgressHUD;
    /**
     * Ticks of 100 ms since the last activity on the phone field; reset to 0 by the field's
     * listeners and by the keyboard-open check.
     */
    private int keyinputDelay = 0;
    /**
     * Counts retries of sendVerifyCode across both failure paths; nothing in this class resets it,
     * so the cap applies to the whole life of the screen.
     */
    private int retries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_phone);
        ButterKnife.bind(this);
        Typeface tfl = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        lblTitle.setTypeface(tfl);
        lblConfirm.setTypeface(tfl);
        lblCountryStatic.setTypeface(tfl);
        lblCountryName.setTypeface(tfl);
        lblCountryCode.setTypeface(tfl);
        txtPhonenumber.setTypeface(tfl);
        lblAgree.setTypeface(tfl);
        lblTerm.setTypeface(tfl);
        lblAlready.setTypeface(tfl);
        lblSignin.setTypeface(tfl);

        lblTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page in whatever app handles web links.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ride-service.example/terms"));
                startActivity(browserIntent);
            }
        });
        findViewById(R.id.btnCountryArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker();
            }
        });
        lblCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCountryPicker();
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
        lblSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        });
        // Shows the country at index 0 until the picker returns another one.
        updateCountry();


        // After a 50 ms delay, sets the frame to full width and a fixed height equal to the
        // display's pixel height, for example 1920 on a 1080 x 1920 screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, metrics.heightPixels);
                realFrame.setLayoutParams(params);
            }
        }, 50);

        autoHideKeyboard();
        final View activityRootView = findViewById(R.id.dectectView);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The root view's height minus this view's height is the space the window
                        // has lost. For example, 1920 - 1100 = 820 px exceeds 200 dp on a screen
                        // of density 3 (600 px), so the keyboard is taken to be open.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > App.dpToPx(getApplicationContext(), 200)) {
                            keyinputDelay = 0;
                            // Resets the idle counter so the keyboard is not hidden right after
                            // opening, and scrolls to a third of the scroll view's bottom edge,
                            // e.g. 300 when getBottom() is 900.
                            myScrollView.scrollTo(0, myScrollView.getBottom() * 1 / 3);
                        }
                    }
                });
    }

    /**
     * Attaches three listeners to the phone field that each reset keyinputDelay, then starts the
     * repeating check; losing focus does not reset the counter, only gaining focus does.
     */
    private void autoHideKeyboard() {
        final View.OnFocusChangeListener showKeyboardListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    keyinputDelay = 0;
            }
        };
        final View.OnKeyListener keyActiveListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keyinputDelay = 0;
                // Returning false leaves the key event unconsumed, so the field still receives the
                // typed characters.
                return false;
            }
        };
        TextWatcher changeTextListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyinputDelay = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        };
        txtPhonenumber.setOnKeyListener(keyActiveListener);
        txtPhonenumber.setOnFocusChangeListener(showKeyboardListener);
        txtPhonenumber.addTextChangedListener(changeTextListener);

        checkDelayKeyboard();
    }

    /**
     * Reschedules itself every 100 ms until the screen closes. The keyboard is hidden only when the
     * counter equals exactly 50. Counting continues past 50, so each reset leads to at most one
     * hide.
     */
    private void checkDelayKeyboard() {
        keyinputDelay += 1;
        if (keyinputDelay == 50) {
            App.hideKeyboard(SignupPhoneActivity.this);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    checkDelayKeyboard();
            }
        }, 100);
    }

    private void sendVerifyCode() {
        // Both the id and the dialing code come from the list entry at countryArrayIndex; the id
        // is turned into a string by concatenation.
        String country_id = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).country_id + "";
        final String country_code = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).countryNumber;
        String phone = txtPhonenumber.getText().toString();
        // Input that Patterns.PHONE rejects, such as letters, only shows a toast; no request is
        // sent and no retry is scheduled.
        if (Patterns.PHONE.matcher(phone).matches() == false) {
            Toast.makeText(getApplicationContext(), App.INVALID_PHONE, Toast.LENGTH_SHORT).show();
        } else {
            // A non-cancellable spinner blocks the screen until onFailure or onResponse dismisses
            // it.
            kProgressHUD = KProgressHUD.create(SignupPhoneActivity.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .show();
            WebService.getInstance().sign_in(this, true, country_id, country_code, phone, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    // On failure the request is sent again after 500 ms, up to App.MAX_RETRIES times
                    // while the screen is open. The retry re-reads the phone field and shows a new
                    // progress HUD.
                    if (kProgressHUD.isShowing()) {
                        kProgressHUD.dismiss();
                    }
                    App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                sendVerifyCode();
                        }
                    }, 500);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    // Closes any error message still showing from an earlier failed attempt.
                    App.getInstance().closeErrorMessage();
                    if (kProgressHUD.isShowing())
                        kProgressHUD.dismiss();
                    try {
                        Boolean status = resultRoot.getBoolean("status");
                        // Only a true status moves on; otherwise the server's error_code and
                        // error_description are shown and no retry follows.
                        if (status == true) {
                            showVerifyActivity();
                        } else {
                            App.getInstance().showErrorMessage(getApplicationContext(), "Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                        }
                    } catch (JSONException e) {
                        // A response missing status, or a false status without the error fields,
                        // ends up here and is retried like a network failure.
                        e.printStackTrace();
                        App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                    sendVerifyCode();
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    private void showVerifyActivity() {
        Intent intent = new Intent(this, VerifyActivity.class);
        // VerifyActivity receives the raw phone text and the country index rather than the dialing
        // code, with isLogin set to false.
        intent.putExtra("countryArrayIndex", countryArrayIndex);
        intent.putExtra("phoneNumber", txtPhonenumber.getText().toString());
        intent.putExtra("isLogin", false);
        startActivity(intent);
    }

    private void updateCountry() {
        CountryModel myCountry = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex);
        // Keeps the text before the first '(', so a name such as "Canada (CA)" shows as "Canada "
        // with its trailing space; a name without '(' is shown whole.
        String countryName = myCountry.countryName.split("\\(")[0];
        lblCountryName.setText(countryName);
        // Prefixes the dialing code with a plus, e.g. 44 becomes +44.
        lblCountryCode.setText("+" + myCountry.countryNumber);
    }

    public void showCountryPicker() {
        Intent intent = new Intent(getApplicationContext(), CountryPickerActivity.class);
        intent.putExtra("countryArrayIndex", countryArrayIndex);
        startActivityForResult(intent, COUNTRY_DLG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code is handled; a cancelled pick leaves the current country
        // unchanged.
        switch (requestCode) {
            case COUNTRY_DLG:
                if (resultCode == RESULT_OK) {
                    // Falls back to index 0 when the result carries no index.
                    countryArrayIndex = data.getIntExtra("countryArrayIndex", 0);
                    updateCountry();
                }
                break;
        }
    }
}
