/*
 * Collects a country and a phone number, asks WebService.sign_in to send a verification code, and
 * on success opens VerifyActivity. The chosen country is kept only as an index into
 * CountryPickerActivity's shared list. It starts at 0 and is replaced by the picker's result. A
 * self-rescheduling 100 ms tick counts idle time in keyinputDelay and hides the keyboard at 50
 * ticks; input events and a keyboard-sized layout change set the count back to 0. Failed or
 * unparsable sign-in replies trigger a resend after 500 ms while retries stays below
 * App.MAX_RETRIES.
 */
package com.mobile.taxibooking.ui.Activity;

import android.content.Intent;
import android.graphics.Typeface;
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

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Model.CountryModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity
{
    /**
     * Request code that onActivityResult uses to recognise the country picker's reply.
     */
    private static final int COUNTRY_DLG=200;

    ScrollView myScrollView;
    LinearLayout realFrame;
    TextView lblTitle;
    TextView lblCountryStatic;
    TextView lblCountryName;
    TextView lblCountryCode;
    EditText txtPhonenumber;
    TextView lblLogin;
    TextView lblDonthave;
    TextView lblSignup;

    /**
     * Index into CountryPickerActivity.getCountryArrayList(). It stays 0, the first entry, until
     * the picker returns RESULT_OK.
     */
    private int countryArrayIndex = 0;
    /**
     * Ticks of 100 ms since the last input event. A value of 50 means about 5 seconds idle.
     */
    private int keyinputDelay = 0;
    /**
     * Counts automatic resends for the whole life of this screen. Nothing here sets it back to 0,
     * so manual taps share the same budget.
     */
    private int retries = 0;
    /**
     * A new HUD is created for each send; the callbacks dismiss it only if it is still showing.
     */
    private KProgressHUD kProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        lblTitle = findViewById(R.id.lblTitle);
        lblCountryStatic = findViewById(R.id.lblCountryStatic);
        lblCountryName = findViewById(R.id.lblCountryName);
        lblCountryCode = findViewById(R.id.lblCountryCode);
        txtPhonenumber = findViewById(R.id.txtPhonenumber);
        lblLogin = findViewById(R.id.lblLogin);
        lblDonthave = findViewById(R.id.lblDonthave);
        lblSignup = findViewById(R.id.lblSignup);
        realFrame = findViewById(R.id.realFrame);
        myScrollView = findViewById(R.id.myScrollView);

        Typeface tfl = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        lblTitle.setTypeface(tfl);
        lblCountryStatic.setTypeface(tfl);
        lblCountryName.setTypeface(tfl);
        lblCountryCode.setTypeface(tfl);
        txtPhonenumber.setTypeface(tfl);
        lblLogin.setTypeface(tfl);
        lblDonthave.setTypeface(tfl);
        lblSignup.setTypeface(tfl);

        findViewById(R.id.btnCountryArea).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCountryPicker();
            }
        });

        lblCountryCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCountryPicker();
            }
        });
        lblLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendVerifyCode();
            }
        });
        lblSignup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), SignupMainActivity.class);
                startActivity(intent);
            }
        });

        // Fills the country name and code labels from index 0 before the user has picked anything.
        updateCountry();

        // After 50 ms, fixes realFrame's height to the display height in pixels, so the scroll
        // view's content is at least one screen tall.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displaymetrics.heightPixels);
                realFrame.setLayoutParams(params);
            }
        }, 50);

        autoHideKeyboard();

        final View activityRootView = findViewById(R.id.dectectView);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Root height minus the detector view's height. Example: if the 200 dp threshold
                // comes to 600 px, a 1920 px root with an 1100 px view gives 820, which counts as
                // the keyboard being open.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > App.dpToPx(getApplicationContext(), 200))
                {
                    keyinputDelay = 0;
                    // Scrolls myScrollView to the bottom, and restarts the idle count so the
                    // keyboard is not hidden while it has just appeared.
                    myScrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });
    }

    /**
     * Hooks three listeners onto the phone field, each of which zeroes keyinputDelay, then starts
     * the tick loop. It needs txtPhonenumber already bound.
     */
    private void autoHideKeyboard()
    {
        View.OnFocusChangeListener showKeyboardListener = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // Losing focus leaves the count running; only gaining focus resets it.
                if (hasFocus)
                {
                    keyinputDelay = 0;
                }
            }
        };

        View.OnKeyListener keyActiveListener = new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                keyinputDelay = 0;
                // Returning false lets the EditText still handle the key normally.
                return false;
            }
        };

        TextWatcher changeTextListener = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                keyinputDelay = 0;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        };

        txtPhonenumber.setOnKeyListener(keyActiveListener);
        txtPhonenumber.setOnFocusChangeListener(showKeyboardListener);
        txtPhonenumber.addTextChangedListener(changeTextListener);

        // Starts the only tick chain. A second call would start a parallel chain, and the count
        // would rise twice as fast.
        checkDelayKeyboard();
    }

    /**
     * Adds one tick and reschedules itself every 100 ms until the screen closes. The hide fires only
     * when the count equals 50, so it runs once per idle stretch until something resets the count.
     */
    private void checkDelayKeyboard()
    {
        keyinputDelay ++;

        if(keyinputDelay == 50)
            App.hideKeyboard(this);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The chain ends once the activity is finishing. Otherwise it repeats on the main
                // thread's looper.
                if (!isFinishing())
                    checkDelayKeyboard();
            }
        }, 100);
    }

    private void sendVerifyCode()
    {
        // Both values come from the shared list at the current index; appending "" turns
        // country_id into a String.
        String country_id = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).country_id + "";
        String country_code = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex).countryNumber;
        final String phone = txtPhonenumber.getText().toString();

        // Patterns.PHONE allows an optional +code, spaces, dots, dashes and parentheses, but needs
        // at least three characters in the final digit group. For example "12" and an empty field
        // fail, while "123" passes.
        if (!Patterns.PHONE.matcher(phone).matches())
            Toast.makeText(getApplicationContext(), App.INVALID_PHONE, Toast.LENGTH_SHORT).show();
        else
        {
            // The non-cancellable spinner blocks input until one of the callbacks dismisses it.
            kProgressHUD = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2).show();
            WebService.getInstance().sign_in(this, false, country_id, country_code, phone, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    // The HUD is dismissed before the error message is shown.
                    if (kProgressHUD.isShowing())
                        kProgressHUD.dismiss();

                    App.getInstance().showErrorMessage(getApplicationContext(), "Error", "", App.POOR_NETWORK, 0);
                    // Retries the whole send after 500 ms, rereading country and phone at that
                    // moment, up to App.MAX_RETRIES times while the screen is open.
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
                    // Clears any error message left by an earlier failed attempt.
                    App.getInstance().closeErrorMessage();
                    if (kProgressHUD.isShowing())
                        kProgressHUD.dismiss();

                    try {
                        // getBoolean throws JSONException if "status" is missing or not a boolean
                        // or "true"/"false" string. That case goes to the catch branch below.
                        Boolean status = resultRoot.getBoolean("status");
                        if (status)

                            showVerifyActivity();
                        else
                            App.getInstance().showErrorMessage(getApplicationContext(),
                                    "Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        App.getInstance().showErrorMessage(getApplicationContext(),
                                "Error", "",
                                App.POOR_NETWORK, 0);
                        // Same resend rule as onFailure. The resend rereads the phone field, so
                        // edits made during the 500 ms delay are used.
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
    /**
     * Passes the country as an index, so VerifyActivity has to resolve it against the same list.
     * The number is reread from the field at launch time.
     */
    private void showVerifyActivity()
    {
        Intent intent = new Intent(this, VerifyActivity.class);
        intent.putExtra("countryArrayIndex", countryArrayIndex);
        intent.putExtra("phoneNumber", txtPhonenumber.getText().toString());
        intent.putExtra("isLogin", true);
        startActivity(intent);
    }
    private void updateCountry()
    {
        CountryModel myCountry = CountryPickerActivity.getCountryArrayList().get(countryArrayIndex);
        // Keeps the text before the first "(", for example "Name (XX)" becomes "Name " with its
        // trailing space. A name without parentheses is kept whole.
        lblCountryName.setText(myCountry.countryName.split("\\(")[0]);
        // Shows the dialling number with a plus sign, for example "44" is shown as "+44".
        lblCountryCode.setText("+" + myCountry.countryNumber);
    }
    /**
     * Sends the current index so the picker can start from the present choice.
     */
    public void showCountryPicker()
    {
        Intent intent = new Intent(this, CountryPickerActivity.class);
        intent.putExtra("countryArrayIndex", countryArrayIndex);
        startActivityForResult(intent, COUNTRY_DLG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // A cancelled picker keeps the current country. A result
            // without the extra falls back to index 0.
            case COUNTRY_DLG: if(resultCode == RESULT_OK)
            {
                countryArrayIndex = data.getIntExtra("countryArrayIndex", 0);
                updateCountry();
            }
                break;
        }
    }

}
