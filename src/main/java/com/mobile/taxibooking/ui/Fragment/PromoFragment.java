/*
 * Lets the user enter a promo code and checks it with the server against the fare passed in as the
 * first argument. On success the discount and code are written into the BookingTripFragment found
 * by tag, which redraws its vehicles, and this page is popped. Otherwise the server's error, or a
 * generic one, is shown. While the page is attached, a 100 ms tick counts idle time and hides the
 * keyboard after about 5 s without typing, focus or a layout change that looks like the keyboard
 * opening. Network failures retry the request a limited number of times, counted over the page's
 * whole lifetime.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PromoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PromoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Fare sent with the promo request; taken from the first factory argument.
     */
    private String fare_price;
    private String mParam2;
    /**
     * Idle ticks of 100 ms since the last typing, key press, focus or large layout change;
     * checkDelayKeyboard acts when it reaches 50.
     */
    private int keyinputDelay = 0;
    /**
     * Automatic retries used so far. It is never reset, so the cap covers all failures while this
     * page exists, not each press.
     */
    private int retries = 0;

    @BindView(R.id.txtPromo)
    EditText txtPromo;
    @BindView(R.id.imgClearPromo)
    ImageView imgClearPromo;
    @BindView(R.id.btnNext)
    ImageView btnNext;


    public PromoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PromoFragment.
     */
    public static PromoFragment newInstance(String param1, String param2) {
        PromoFragment fragment = new PromoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fare_price = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_promo, container, false);
        ButterKnife.bind(this, rootView);
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));

        imgClearPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtPromo.setText("");
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPromo();
            }
        });

        autoHideKeyboard();

        final View activityRootView = rootView.findViewById(R.id.detectView);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the whole window and the detect view grows when the keyboard is
                // up. For example, a 1920 px window and a 1100 px view give 820 px, which is above
                // 200 dp (400 px at density 2), so the idle count is reset.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > App.dpToPx(getContext(), 200)) { // if more than 200 dp, it's probably a keyboard...
                    keyinputDelay = 0;
                }
            }
        });

        return rootView;
    }

    /**
     * Each of the three listeners resets the idle count, and the first tick then starts the loop.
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

        txtPromo.setOnKeyListener(keyActiveListener);
        txtPromo.setOnFocusChangeListener(showKeyboardListener);
        txtPromo.addTextChangedListener(changeTextListener);

        checkDelayKeyboard();
    }

    /**
     * This reschedules itself every 100 ms until the page is closed. The keyboard is hidden only
     * when the counter equals exactly 50, which is about 5 s without input, so it fires once per
     * idle stretch while the counter keeps rising.
     */
    private void checkDelayKeyboard() {
        keyinputDelay++;
        if (keyinputDelay == 50) {
            App.hideKeyboard(getActivity());
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    checkDelayKeyboard();
            }
        }, 100);
    }

    /**
     * Validates the code, shows a blocking progress indicator held in a static MainActivity field,
     * and posts the code, phone, key and fare to apply_promocode. Each retry comes back through
     * this method and repeats all of these steps with the text then in the field.
     */
    public void applyPromo(){
        App.hideKeyboard(getActivity());

        // An empty field ends here, and a retry that meets an empty field ends the retry chain
        // too.
        if(txtPromo.getText().toString().length()<1){
            App.getInstance().showErrorMessage(getContext(), "Error", "", "Promo code is eiter expired, used or incorrect.", 0);
            return;
        }

        // The shared indicator is dismissed before a new one replaces it, so an earlier one is not
        // left on screen.
        if(MainActivity.kProgressHUD.isShowing())
            MainActivity.kProgressHUD.dismiss();
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        JSONObject params = new JSONObject();
        try {
            params.put("phone", App.getInstance().userModel.phone);
            params.put("flitways_api_key", App.CREDIT_KEY);
            params.put("promo_code", txtPromo.getText().toString());
            params.put("fare_price", fare_price);

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), "apply_promocode", params, false, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    if(MainActivity.kProgressHUD.isShowing()){
                        MainActivity.kProgressHUD.dismiss();
                    }
                    App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
                    // After a network failure, the request is retried 500 ms later with the
                    // current text, showing the error each time, up to App.MAX_RETRIES times while
                    // the page is open.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // retries++ compares before incrementing: with a cap of 2, the values
                            // 0 and 1 pass and 2 stops, so two retries run in total.
                            if (isAdded() && retries++ < App.MAX_RETRIES)
                                applyPromo();
                        }
                    }, 500);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    if(MainActivity.kProgressHUD.isShowing()){
                        MainActivity.kProgressHUD.dismiss();
                    }

                    try{
                        // Only the exact status "success" applies the code; any other status shows
                        // the server's code and msg.
                        if(resultRoot.getString("status").equals("success")){

                            // The discount and code go into the booking fragment registered under
                            // that tag, and its credit_id is cleared. showVehicle then redraws it
                            // with the new discount before this page is popped.
                            BookingTripFragment bookingTripFragment = (BookingTripFragment)getFragmentManager().findFragmentByTag("BookingTripFragment");
                            bookingTripFragment.discount_amount = (float) resultRoot.getDouble("discount");
                            bookingTripFragment.promo_code = txtPromo.getText().toString();
                            bookingTripFragment.credit_id = "";
                            bookingTripFragment.showVehicle();

                            getFragmentManager().popBackStack();
                        } else {
                            App.getInstance().showErrorMessage(getContext(), "Error", resultRoot.getString("code"), resultRoot.getString("msg"), 0);
                        }

                    } catch (JSONException jsonException){
                        // A missing field in the answer, or a discount that is not a number, lands
                        // here and shows the generic promo error.
                        jsonException.printStackTrace();
                        App.getInstance().showErrorMessage(getContext(), "Error", "", "Promo code is eiter expired, used or incorrect.", 0);
                    }
                }
            });
        } catch (JSONException e) {
            // A failure to build the request is handled like a network failure, with the same 500
            // ms retry and the same shared cap.
            e.printStackTrace();
            App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        applyPromo();
                }
            }, 500);
        }
    }
}
