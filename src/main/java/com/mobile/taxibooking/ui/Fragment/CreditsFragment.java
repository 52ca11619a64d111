/*
 * Shows the user's credit codes in a list, lets them add a new code, and lets them apply a chosen
 * credit to a fare on the booking screen. onCreateView binds the views, wires the Add button,
 * calls getData, and starts a 100 ms tick loop that hides the keyboard after about 5 s without
 * input; several listeners reset the shared keyinputDelay counter. getData, addCredit and
 * applyCredit each replace the shared MainActivity.kProgressHUD and post JSON to the web service.
 * On failure they retry against the single retries counter. applyCredit reads rows from the
 * adapter that a getData response builds, so a list must have loaded first.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Adapter.CreditAdapter;
import com.mobile.taxibooking.ui.Model.CreditModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CreditsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class CreditsFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate: param1 carries is_selectable
     * and param2 carries fare_price.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Passed unchanged to every CreditAdapter built in getData. It stays null when the fragment
     * has no arguments.
     */
    private Boolean is_selectable;
    /**
     * Sent as fare_amount when a credit is applied. It stays null when the fragment has no
     * arguments.
     */
    private String fare_price;

    /**
     * Number of 100 ms ticks since the last key press, text change, focus gain or layout pass with
     * the keyboard open. checkDelayKeyboard hides the keyboard when it reaches exactly 50.
     */
    private int keyinputDelay = 0;
    /**
     * One budget shared by getData, addCredit and applyCredit. It is only ever incremented, so
     * failures in one request use up retries for the others over the fragment's whole life.
     */
    private int retries = 0;

    /**
     * Filled by ButterKnife.bind in onCreateView, so these fields are null until that call.
     */
    @BindView(R.id.lblMy) TextView lblMy;
    @BindView(R.id.txtPromoCode) EditText txtPromoCode;
    @BindView(R.id.btnAdd) Button btnAdd;
    @BindView(R.id.myRecyclerView)
    RecyclerView myRecyclerView;

    /**
     * Rebuilt on every getData response; applyCredit looks up the tapped row in it.
     */
    private CreditAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Stores both values in the arguments Bundle rather than in fields, so the framework can
     * restore them when it recreates the fragment through the empty constructor.
     */
    public static CreditsFragment newInstance(Boolean param1, String param2) {
        CreditsFragment fragment = new CreditsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CreditsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their null defaults.
        if (getArguments() != null) {
            is_selectable = getArguments().getBoolean(ARG_PARAM1);
            fare_price = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_credits, container, false);
        // Must run before any bound field is used below, otherwise lblMy, btnAdd and the others
        // are still null.
        ButterKnife.bind(this, rootView);
        // Applied before lblMy gets its own typeface just below, so lblMy ends up with the script
        // font rather than this one.
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));

        Typeface tfl = Typeface.createFromAsset(getActivity().getAssets(), "fonts/segoe-script.ttf");
        lblMy.setTypeface(tfl);

        btnAdd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Checks the untrimmed length, so spaces count. For example "AB" shows the error
                // and sends nothing, while "ABC" or "A  " goes on to addCredit.
                if (txtPromoCode.getText().toString().length() < 3){
                    App.getInstance().showErrorMessage(getContext(), "Error", "", "Please input the credit code", 0);
                } else {
                    addCredit();
                }
            }
        });

        /* Recycler View */
        mLayoutManager = new LinearLayoutManager(getContext());
        // Set now so the list can lay out as soon as a getData response attaches the adapter.
        myRecyclerView.setLayoutManager(mLayoutManager);

        // Get Data
        getData();

        // Starts the 100 ms idle check. Each check posts the next, so the loop keeps running after
        // this returns, until the page is closed.
        autoHideKeyboard();

        // The same content view that received the font above; its height is compared with the
        // window root to detect the soft keyboard.
        final View activityRootView = rootView.findViewById(R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // For example, a 1920 px root over a 1100 px content view gives 820 px,
                        // which counts as the keyboard being open when it exceeds 200 dp converted
                        // to pixels.
                        int heightDiff = activityRootView.getRootView().getHeight()
                                - activityRootView.getHeight();

                        // A large height difference means the soft keyboard is open
                        if (heightDiff > App.dpToPx(getContext(), 200)) {
                            // Each layout pass while the keyboard is up restarts the idle count,
                            // so the 5 s countdown runs from the last such pass or the last input.
                            keyinputDelay = 0;
                        }
                    }
                });

        return rootView;
    }

    /**
     * Called once from onCreateView. It attaches three listeners to txtPromoCode that each zero
     * keyinputDelay, then makes the first checkDelayKeyboard call that starts the tick chain.
     */
    private void autoHideKeyboard(){
        // Auto Hide KeyBoard
        View.OnFocusChangeListener showKeyboardListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    keyinputDelay = 0;
                }
            }
        };

        // Returning false leaves the key event unconsumed, so the EditText still receives the
        // typed character.
        View.OnKeyListener keyActiveListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                keyinputDelay = 0;
                return false;
            }
        };

        // Only onTextChanged resets the count. That includes programmatic changes such as the
        // setText("") after a successful addCredit.
        TextWatcher changeTextListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                keyinputDelay = 0;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        txtPromoCode.setOnKeyListener(keyActiveListener);
        txtPromoCode.setOnFocusChangeListener(showKeyboardListener);
        txtPromoCode.addTextChangedListener(changeTextListener);

        checkDelayKeyboard();
    }

    /**
     * Each call counts one tick and schedules the next one 100 ms later, so 50 ticks is about 5 s.
     * Because the check is == rather than >=, the keyboard is hidden once per idle stretch; the
     * count keeps rising past 50 until some input resets it to 0.
     */
    private void checkDelayKeyboard(){
        keyinputDelay ++;
        if (keyinputDelay == 50){ // 5 s
            App.hideKeyboard(getActivity());
        }

        // The Handler binds to the looper of the calling thread, which is the main thread here
        // because the chain starts in onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The chain ends only when a tick finds the fragment no longer added; until then
                // it keeps rescheduling itself.
                if (isAdded())
                    checkDelayKeyboard();
            }
        }, 100);
    }

    /* Web Send - Get Credit */

    private void getData(){

        // Fetches the credit list from GET_CREDIT and rebuilds the adapter.
        // MainActivity.kProgressHUD must already be non-null, since isShowing is called on it
        // without a check. Any HUD still showing from another request is dismissed before the new
        // one replaces it, so only one spinner is up at a time.
        if (MainActivity.kProgressHUD.isShowing()) {
            MainActivity.kProgressHUD.dismiss();
        }
        // Not cancellable, so the spinner stays until one of the callbacks below dismisses it.
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        // Both requests and applyCredit send the logged-in user's id and App.CREDIT_KEY; getData
        // sends nothing else.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            params.put("flitways_api_key", App.CREDIT_KEY);

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(),
                    App.GET_CREDIT, params, false, new WebService.WebServiceCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            if (MainActivity.kProgressHUD.isShowing()) {
                                MainActivity.kProgressHUD.dismiss();
                            }

                            // Requests the list again at once, before the error is shown. Each
                            // failure starts another attempt with a new HUD, up to
                            // App.MAX_RETRIES times while the page is open.
                            if (isAdded() && retries++ < App.MAX_RETRIES)
                                getData();
                            App.getInstance().showErrorMessage(getContext(),"Error", "", App.POOR_NETWORK, 0);
                        }

                        @Override
                        public void onResponse(JSONObject resultRoot) {
                            if (MainActivity.kProgressHUD.isShowing()) {
                                MainActivity.kProgressHUD.dismiss();
                            }

                            // Starts empty, so a false status, or a parse error before any row,
                            // still installs an empty adapter and clears the list.
                            ArrayList<CreditModel> arrayCredit = new ArrayList<>();
                            try {
                                Boolean status = resultRoot.getBoolean("status");
                                // A false status leaves the list empty and shows no message.
                                if (status == true){
                                    arrayCredit = new ArrayList<>();

                                    // If element 2 of 5 fails to parse, rows 0 and 1 are kept. The
                                    // adapter below then shows those two while the retry runs.
                                    JSONArray creditData = resultRoot.getJSONArray("data");
                                    for (int i = 0; i < creditData.length(); i++){
                                        arrayCredit.add(new CreditModel(creditData.getJSONObject(i)));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Same immediate retry as onFailure. Unlike onFailure, execution
                                // falls through to install the adapter from whatever was parsed.
                                if (isAdded() && retries++ < App.MAX_RETRIES)
                                    getData();
                                App.getInstance().showErrorMessage(getContext(),"Error", "", App.POOR_NETWORK, 0);
                            }

                            // The tap callback passes the row's position to applyCredit, which
                            // reads that row back from this adapter.
                            mAdapter = new CreditAdapter(getContext(), arrayCredit, is_selectable, new CreditAdapter.onButtonClicked() {
                                @Override
                                public void onButtonClicked(int position) {
                                    applyCredit(position);
                                }
                            });
                            myRecyclerView.setAdapter(mAdapter);
                        }
                    });

        } catch (JSONException e) {
            // Only the params.put calls can throw here. The retry is immediate, as in onFailure.
            e.printStackTrace();
            if (isAdded() && retries++ < App.MAX_RETRIES)
                getData();
            App.getInstance().showErrorMessage(getContext(),"Error", "", App.POOR_NETWORK, 0);
        }
    }

    /**
     * Sends the typed code to ADD_CREDIT. On success it clears the field and reloads the list. On
     * a network failure, an unreadable response or a params error, it retries after 500 ms using
     * the field's text at that moment, up to App.MAX_RETRIES times while the page is open.
     */
    private void addCredit(){
        // Hide Keyboard
        App.hideKeyboard(getActivity());

        // Same HUD replacement as in getData, after the keyboard is hidden so the spinner isn't
        // covered.
        if (MainActivity.kProgressHUD.isShowing()) {
            MainActivity.kProgressHUD.dismiss();
        }
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            params.put("flitways_api_key", App.CREDIT_KEY);
            // Read from the field at each attempt, so a delayed retry sends whatever text is there
            // by then.
            params.put("credit_code", txtPromoCode.getText().toString());

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(),
                    App.ADD_CREDIT, params, false, new WebService.WebServiceCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            if (MainActivity.kProgressHUD.isShowing()) {
                                MainActivity.kProgressHUD.dismiss();
                            }

                            // The error dialog appears first and the retry starts 500 ms later. If
                            // that retry succeeds, closeErrorMessage in onResponse removes the
                            // dialog.
                            App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded() && retries++ < App.MAX_RETRIES)
                                        addCredit();
                                }
                            }, 500L);

                        }

                        @Override
                        public void onResponse(JSONObject resultRoot) {
                            // Closes any error dialog left by an earlier failed attempt before
                            // this result is handled.
                            App.getInstance().closeErrorMessage();
                            if (MainActivity.kProgressHUD.isShowing()) {
                                MainActivity.kProgressHUD.dismiss();
                            }

                            try {
                                Boolean status = resultRoot.getBoolean("status");
                                // On success the field is cleared, which also resets the idle
                                // counter through the TextWatcher. getData then reloads the list
                                // with a fresh HUD.
                                if (status == true){
                                    txtPromoCode.setText("");
                                    getData();
                                } else {
                                    // showDialog
                                    App.getInstance().showErrorMessage(getContext(),"Error", resultRoot.getString("code"), resultRoot.getString("msg"), 0);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                App.getInstance().showErrorMessage(getContext(),"Error", "", App.POOR_NETWORK, 0);

                                // A response without a readable status is treated like a network
                                // failure and retried.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded() && retries++ < App.MAX_RETRIES)
                                            addCredit();
                                    }
                                }, 500L);
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
            // The HUD created just above is still showing, because the request was never sent.
            if (MainActivity.kProgressHUD.isShowing()) {
                MainActivity.kProgressHUD.dismiss();
            }

            App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        addCredit();
                }
            }, 500L);
        }
    }

    /**
     * Asks VIEW_CREDIT to check the chosen credit against fare_price. On success it copies the
     * credit into BookingTripFragment and pops this screen. Failures retry 500 ms later with the
     * same position, up to App.MAX_RETRIES times while the page is open.
     */
    private void applyCredit(final int position){
        // Hide Keyboard
        App.hideKeyboard(getActivity());

        if (MainActivity.kProgressHUD.isShowing()) {
            MainActivity.kProgressHUD.dismiss();
        }
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            params.put("flitways_api_key", App.CREDIT_KEY);
            // mAdapter must already be set, and position must come from its own tap callback. The
            // id is turned into a string by concatenation.
            params.put("passenger_credit_code_id", mAdapter.getItem(position).passenger_credit_code_id +"");
            // Sent as the String received in the arguments, unconverted.
            params.put("fare_amount", fare_price);

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(),
                    App.VIEW_CREDIT, params, false, new WebService.WebServiceCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            if (MainActivity.kProgressHUD.isShowing()) {
                                MainActivity.kProgressHUD.dismiss();
                            }

                            App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded() && retries++ < App.MAX_RETRIES)
                                        applyCredit(position);
                                }
                            }, 500L);

                        }

                        @Override
                        public void onResponse(JSONObject resultRoot) {
                            App.getInstance().closeErrorMessage();
                            if (MainActivity.kProgressHUD.isShowing()) {
                                MainActivity.kProgressHUD.dismiss();
                            }

                            try {
                                Boolean status = resultRoot.getBoolean("status");
                                if (status == true){
                                    // Close
                                    BookingTripFragment bookingTripFragment = (BookingTripFragment) getFragmentManager().findFragmentByTag("BookingTripFragment");
                                    // The promo code is cleared so the credit takes its place. The
                                    // discount is the credit's full balance parsed as a float, for
                                    // example "12.50" becomes 12.5f. A non-numeric balance makes
                                    // parseFloat throw NumberFormatException, which the
                                    // JSONException handler does not catch.
                                    bookingTripFragment.promo_code = "";
                                    bookingTripFragment.discount_amount = Float.parseFloat(mAdapter.getItem(position).credit_balance);
                                    bookingTripFragment.credit_id = mAdapter.getItem(position).passenger_credit_code_id + "";
                                    bookingTripFragment.credit_code = mAdapter.getItem(position).credit_code + "";

                                    // Update View
                                    bookingTripFragment.showVehicle();

                                    // Runs after the booking fragment's fields are set and its
                                    // view refreshed, so the screen revealed by the pop already
                                    // shows the credit.
                                    getFragmentManager().popBackStack();
                                } else {
                                    // showDialog
                                    App.getInstance().showErrorMessage(getContext(),"Error", resultRoot.getString("code"), resultRoot.getString("msg"), 0);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                App.getInstance().showErrorMessage(getContext(),"Error", "", App.POOR_NETWORK, 0);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded() && retries++ < App.MAX_RETRIES)
                                            applyCredit(position);
                                    }
                                }, 500L);
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
            if (MainActivity.kProgressHUD.isShowing()) {
                MainActivity.kProgressHUD.dismiss();
            }

            App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        applyCredit(position);
                }
            }, 500L);
        }
    }
}
