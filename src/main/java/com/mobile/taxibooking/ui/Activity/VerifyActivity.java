/*
 * Checks the SMS code for a phone number handed over in intent extras, for either sign-in or
 * sign-up. The code is sent when Next is pressed or as soon as at least four characters are typed.
 * A successful sign-in stores the user data and opens MainActivity with a cleared task. A
 * successful sign-up opens SignupFinalActivity. A resend link asks the server for a new SMS. A 100
 * ms polling loop hides the keyboard after a stretch without input, and focus, key, text and
 * keyboard-open events reset its counter. Both network paths share one retry counter.
 */
package com.mobile.taxibooking.ui.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Model.CountryModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyActivity extends AppCompatActivity {

    private KProgressHUD kProgressHUD;
    /**
     * Index into CountryPickerActivity.getCountryArrayList(), taken from the intent with 0 as the
     * default; it must be in range or every country lookup throws IndexOutOfBoundsException.
     */
    private int countryArrayIndex;
    private String phoneNumber;
    /**
     * Counts 100 ms ticks since the last keyboard activity; the listeners in autoHideKeyboard and
     * the layout listener in onCreate set it back to 0.
     */
    private int keyinputDelay = 0;
    /**
     * Shared by sendVerifyCode and resendSMS and only ever incremented here, so automatic retries
     * of both together stop once it reaches App.MAX_RETRIES for the life of the activity.
     */
    private int retries = 0;
    private Boolean isLogin;

    @BindView(R.id.lblSMS) TextView lblSms;
    @BindView(R.id.lblPhoneNumber) TextView lblPhoneNumber;
    @BindView(R.id.lblResendSms) TextView lblResendSms;
    @BindView(R.id.lblPhoneStatic) TextView lblPhoneStatic;
    @BindView(R.id.txtCode) EditText txtCode;
    @BindView(R.id.btnNext) ImageView btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        ButterKnife.bind(this);

        countryArrayIndex = getIntent().getIntExtra("countryArrayIndex", 0);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        // A missing extra counts as sign-in mode; the flag picks both the verify endpoint and
        // where a success leads.
        isLogin = getIntent().getBooleanExtra("isLogin", true);

        Typeface tfl = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        lblPhoneStatic.setTypeface(tfl);
        lblPhoneNumber.setTypeface(tfl);
        txtCode.setTypeface(tfl);
        lblSms.setTypeface(tfl);
        lblResendSms.setTypeface(tfl);

        CountryModel myCountry = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex);
        // The country's dialling number and the local number are joined after a plus sign, e.g.
        // countryNumber "7" and phoneNumber "123" display as "+7123".
        lblPhoneNumber.setText("+" + myCountry.countryNumber + phoneNumber);

        lblResendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendSMS();
            }
        });

        // Looks the Next button up again by id even though it is also bound to btnNext; both refer
        // to the same view.
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        txtCode.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Fires on every edit while the length is at least 4, e.g. "123" sends nothing,
                // "1234" sends, and typing a fifth digit sends again. Clearing the field after a
                // rejection gives length 0, so it does not resubmit.
                if(txtCode.getText().toString().length() >= 4){
                    sendVerifyCode();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Installs the idle-keyboard listeners and starts the polling loop before the layout
        // listener is added.
        autoHideKeyboard();

        final View activityRootView = findViewById(R.id.dectectView);

        // A large height difference means the soft keyboard is open
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - activityRootView.getHeight();
                        // The 200 dp threshold is converted to pixels, so the check works the same
                        // at any screen density.
                        if (heightDiff > App.dpToPx(getApplicationContext(), 200)) {
                            keyinputDelay = 0;
                        }
                    }
                });
    }

    private void autoHideKeyboard(){
        View.OnFocusChangeListener showKeyboardListener = new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    keyinputDelay = 0;
                }
            }
        };

        View.OnKeyListener keyActiveListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                keyinputDelay = 0;
                // Returning false leaves the key event unconsumed, so the EditText still receives
                // the keystroke.
                return false;
            }
        };

        TextWatcher changeTextListener = new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyinputDelay = 0;
            }

            @Override
            public void afterTextChanged(Editable s) { }
        };

        txtCode.setOnKeyListener(keyActiveListener);
        txtCode.setOnFocusChangeListener(showKeyboardListener);
        // Added alongside the auto-submit watcher from onCreate; both run on each edit.
        txtCode.addTextChangedListener(changeTextListener);
        checkDelayKeyboard();
    }

    // Ticks every 100 ms; hides the keyboard after 50 ticks without input
    private void checkDelayKeyboard(){
        // Each tick adds 1; with 100 ms between ticks, 50 ticks is about 5 seconds of idle time.
        keyinputDelay ++;
        // The test is equality, not at least, so the keyboard is hidden once per idle period; the
        // counter keeps rising past 50 until an input event resets it.
        if(keyinputDelay == 50){
            App.hideKeyboard(this);
        }
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // The loop reschedules itself until the activity is finishing, and then
                        // stops.
                        if (!isFinishing())
                            checkDelayKeyboard();
                    }
                },
                100);
    }

    private void startMain(){
        Intent intent = new Intent(getApplicationContext() ,MainActivity.class);
        // These flags clear the existing task, so the verify and earlier sign-in screens are
        // removed and Back from the main screen leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void gotoSignupFinal(){

        Intent intent = new Intent(getApplicationContext() ,SignupFinalActivity.class);
        intent.putExtra("countryArrayIndex", countryArrayIndex);
        intent.putExtra("phoneNumber", phoneNumber);
        // This activity does not finish here, so it stays on the back stack under the sign-up
        // screen.
        startActivity(intent);
    }

    private void sendVerifyCode(){
        // The numeric country_id is turned into a String by concatenating it with an empty string.
        String country_id = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).country_id + "";
        String country_code = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).countryNumber;

        // Each call shows a new HUD and stores it in the shared field; callbacks dismiss whatever
        // the field holds when they run.
        kProgressHUD = KProgressHUD.create(VerifyActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        JSONObject params = new JSONObject();
        try {
            params.put("country_id", country_id);
            params.put("country_code", country_code);
            params.put("phone", phoneNumber);
            params.put("code", txtCode.getText().toString());
            params.put("device_type", "android");
            params.put("device_token", App.getInstance().device_token);

            // In sign-in mode the code goes to App.SIGNIN, otherwise to App.VERIFY; the same
            // params object serves both.
            WebService.getInstance().callApiJsonTextParamByJsonData(this, isLogin ? App.SIGNIN : App.VERIFY, params, true, new WebService.WebServiceCallback(){
                @Override
                public void onFailure(Exception e) {
                    if(kProgressHUD.isShowing()){
                        kProgressHUD.dismiss();
                    }
                    App.getInstance().showErrorMessage(getApplicationContext(),"Error", "", App.POOR_NETWORK, 0);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // The post-increment compares first and then counts up, e.g.
                                    // if App.MAX_RETRIES were 3, the checks would see 0, 1 and 2
                                    // and retry, and the fourth would see 3 and stop.
                                    if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                        sendVerifyCode();
                                }
                            },
                            500);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    App.getInstance().closeErrorMessage();
                    if(kProgressHUD.isShowing()){
                        kProgressHUD.dismiss();
                    }
                    try {
                        Boolean status = resultRoot.getBoolean("status");
                        if(status){
                            if(isLogin){
                                // getJSONObject throws when "data" is missing, which lands in the
                                // catch below and retries instead of opening the main screen.
                                App.getInstance().userModel.setUserData(resultRoot.getJSONObject("data"));
                                startMain();
                            }else{
                                gotoSignupFinal();
                            }
                        }else{
                            // A rejected code empties the field so the user can type a new one;
                            // this path shows the server's error and does not retry.
                            txtCode.setText("");
                            App.getInstance().showErrorMessage(getApplicationContext(),"Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        App.getInstance().showErrorMessage(getApplicationContext(),"Error", "", App.POOR_NETWORK, 0);
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                            sendVerifyCode();
                                    }
                                },
                                500);
                    }
                }
            });

        } catch (JSONException e) {
            // A failure while building the request body is handled like a network failure, with
            // the HUD dismissed and a counted retry.
            e.printStackTrace();
            if(kProgressHUD.isShowing()){
                kProgressHUD.dismiss();
            }
            App.getInstance().showErrorMessage(getApplicationContext(),"Error", "", App.POOR_NETWORK, 0);
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                sendVerifyCode();
                        }
                    },
                    500);
        }
    }

    /**
     * Requests a new SMS for the same number through sign_in, passing !isLogin. Network and parse
     * failures retry after 500 ms, up to App.MAX_RETRIES times. A status-false response is only
     * shown.
     */
    private void resendSMS(){

        String country_id = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).country_id + "";
        String country_code = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).countryNumber;

        kProgressHUD = KProgressHUD.create(VerifyActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();
        WebService.getInstance().sign_in(this, !isLogin, country_id, country_code, phoneNumber, new WebService.WebServiceCallback(){
            @Override
            public void onFailure(Exception e) {
                if(kProgressHUD.isShowing()){
                    kProgressHUD.dismiss();
                }
                App.getInstance().showErrorMessage(getApplicationContext(),"Error", "", App.POOR_NETWORK, 0);
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                    resendSMS();
                            }
                        },
                        500);
            }

            @Override
            public void onResponse(JSONObject resultRoot) {
                // Clears any earlier error message before showing this response's outcome.
                App.getInstance().closeErrorMessage();
                if(kProgressHUD.isShowing()){
                    kProgressHUD.dismiss();
                }
                try {
                    Boolean status = resultRoot.getBoolean("status");
                    if(status){
                        // A successful resend only shows the resend notice; nothing else changes
                        // and no retry is scheduled.
                        App.getInstance().showErrorMessage(getApplicationContext(),"Success", "", App.RESEND_STR, 0);
                    }else{
                        App.getInstance().showErrorMessage(getApplicationContext(),"Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    App.getInstance().showErrorMessage(getApplicationContext(),"Error", "", App.POOR_NETWORK, 0);
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    if (!isFinishing() && retries++ < App.MAX_RETRIES)
                                        resendSMS();
                                }
                            },
                            500);
                }
            }
        });
    }

}
