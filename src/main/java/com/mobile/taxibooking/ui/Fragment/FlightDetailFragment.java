/*
 * Runs the flight-details screen: the user types or picks a flight name, enters a flight number,
 * and toggles an agreement check, and on Next the values are copied into the shared App singleton
 * before the fragment pops itself off the back stack. Saved flight name, number, code and
 * agreement flag are read from App when the view is built. The flight list comes from WebService
 * into a RecyclerView overlay, and tapping a row fills the name field and the pending flight code.
 * A counter that typing, focus or an open keyboard resets is polled every 100 ms to hide the
 * keyboard after idle time.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobile.taxibooking.ui.Adapter.FlightAdapter;
import com.mobile.taxibooking.ui.Model.FlightModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightDetailFragment extends Fragment {

    @BindView(R.id.btnAgree)
    LinearLayout btnAgree;

    @BindView(R.id.btnFlightName)
    FrameLayout btnFlightName;

    @BindView(R.id.btnNext)
    ImageView btnNext;

    @BindView(R.id.imgAgree)
    ImageView imgAgree;

    @BindView(R.id.imgClearName)
    ImageView imgClearName;

    @BindView(R.id.imgClearNumber)
    ImageView imgClearNumber;

    @BindView(R.id.txtFlightName)
    EditText txtFlightName;

    @BindView(R.id.txtFlightNumber)
    EditText txtFlightNumber;

    @BindView(R.id.viewFlightList)
    LinearLayout viewFlightList;

    @BindView(R.id.viewDark)
    FrameLayout viewDark;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private FlightAdapter flightAdapter;

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Pending flight code. It starts from App.flightCode, is replaced when a list row is tapped,
     * and is written back only when Next passes validation, so leaving the screen another way
     * keeps the old code.
     */
    private String _flightCode = "";

    /**
     * Number of 100 ms ticks since the last keyboard activity; checkDelayKeyboard increments it
     * and the listeners set it back to 0.
     */
    private int keyinputDelay = 0;
    /**
     * Shared by the failure path and the JSON parse-error path and only ever incremented here, so
     * both together get at most App.MAX_RETRIES extra requests per fragment instance.
     */
    private int retries = 0;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public FlightDetailFragment() {

    }

    /**
     * Stores both values in the arguments Bundle so the fragment can be recreated with them;
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static FlightDetailFragment newInstance(String param1, String param2) {
        FlightDetailFragment fragment = new FlightDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor, and then both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_flight_detail, container, false);
        ButterKnife.bind(this, rootView);

        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));

        // Copied locally so a row tap changes only this field until Next commits it.
        _flightCode = App.getInstance().flightCode;

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle is written to App at once, so unlike name and number it holds even if
                // the user never presses Next.
                App.getInstance().flightAccept = !App.getInstance().flightAccept;
                updateFlightAgree();
            }
        });
        // Sets the check image to match the flag already stored in App.
        updateFlightAgree();

        txtFlightName.setText(App.getInstance().flightName);
        txtFlightNumber.setText(App.getInstance().flightNumber);

        imgClearName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtFlightName.setText("");
            }
        });

        imgClearNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtFlightNumber.setText("");
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden only when some view holds focus, using the Next button's
                // window token.
                View textview = getActivity().getCurrentFocus();
                if (textview != null) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Checks run in order and only the first failure is shown: empty name, then empty
                // number, then a number over 8 characters; for example "AB123456789" (11
                // characters) fails the third check, while exactly 8 passes.
                if (txtFlightName.getText().toString().length() < 1) {
                    App.getInstance().showErrorMessage(getContext(), "Error", "", "Please provide your Flight Name.", 0);
                }
                else if (txtFlightNumber.getText().toString().length() < 1) {
                    App.getInstance().showErrorMessage(getContext(), "Error", "", "Please provide your Flight Number.", 0);
                }
                else if (txtFlightNumber.getText().toString().length() > 8) {
                    App.getInstance().showErrorMessage(getContext(), "Error", "", "Flight Number should be less or equal than 8", 0);
                }
                else {
                    // Only after all checks pass are the values saved to App and the screen
                    // closed.
                    App.getInstance().flightName = txtFlightName.getText().toString();
                    App.getInstance().flightNumber = txtFlightNumber.getText().toString();
                    App.getInstance().flightCode = _flightCode;

                    getFragmentManager().popBackStack();
                }
            }
        });

        // The flight list overlay starts hidden; btnFlightName opens it, and a tap on the dark
        // backdrop or on a row closes it.
        viewFlightList.setVisibility(View.GONE);
        viewDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewFlightList.setVisibility(View.GONE);
            }
        });

        btnFlightName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View textview = getActivity().getCurrentFocus();
                if (textview != null) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                viewFlightList.setVisibility(View.VISIBLE);
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Starts the flight list request each time the view is created; the adapter is attached
        // when the response arrives.
        getFlightData();

        autoHideKeyboard();

        // Treats a height gap of more than 200 dp between the whole window and detectView as an
        // open soft keyboard and resets the idle counter on every such layout pass, so the
        // keyboard is not auto-hidden while it is visible; for example, a 1920 px root and a 1100
        // px detectView give 820 px, which exceeds 600 px at density 3.
        final View activityRootView = rootView.findViewById(R.id.detectView);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > App.dpToPx(getContext(), 200)) {
                            keyinputDelay = 0;
                        }
                    }
                });

        return rootView;
    }

    /**
     * Only txtFlightNumber gets these three listeners, so activity in txtFlightName resets the
     * counter only through the layout check in onCreateView; the last step starts the polling
     * loop.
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
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it normally.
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

        txtFlightNumber.setOnKeyListener(keyActiveListener);
        txtFlightNumber.setOnFocusChangeListener(showKeyboardListener);
        txtFlightNumber.addTextChangedListener(changeTextListener);

        checkDelayKeyboard();
    }

    /**
     * Runs every 100 ms while the screen is open. The keyboard is hidden only when the counter hits
     * exactly 50, about 5 seconds idle; later ticks pass 50 and do nothing until a reset starts the
     * count again.
     */
    private void checkDelayKeyboard() {
        ++keyinputDelay;

        if (keyinputDelay == 50) {
            App.hideKeyboard(getActivity());
        }

        // The loop reschedules itself on the main thread and ends once isAdded() is false after
        // the fragment is detached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    checkDelayKeyboard();
            }
        }, 100);
    }

    /**
     * Shows the check or uncheck image according to App.flightAccept; it is called once at startup
     * and after each toggle.
     */
    void updateFlightAgree() {
        if (App.getInstance().flightAccept) {
            imgAgree.setImageResource(R.mipmap.check);
        }
        else {
            imgAgree.setImageResource(R.mipmap.uncheck);
        }
    }

    private void getFlightData() {
        WebService.getInstance().getFlightsDetail(getActivity(), new WebService.WebServiceCallback() {
            @Override
            public void onFailure(Exception e) {
                App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);

                // A network failure shows an error and tries again after 500 ms, up to
                // App.MAX_RETRIES times while the screen is open.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && retries++ < App.MAX_RETRIES)
                            getFlightData();
                    }
                }, 500);
            }
            @Override
            public void onResponse(JSONObject resultRoot) {
                // The list is created before parsing, so a false status or a parse error still
                // leaves an adapter in place, empty or holding the rows read before the error.
                ArrayList<FlightModel> flightModels = new ArrayList<>();
                try {
                    // A false status shows the server's code and message and is not retried.
                    Boolean status = resultRoot.getBoolean("status");
                    if (status) {
                        JSONArray flightData = resultRoot.getJSONArray("data");
                        for (int i = 0; i < flightData.length(); i++) {
                            JSONObject flightJson = flightData.getJSONObject(i);

                            flightModels.add(new FlightModel(flightJson));
                        }

                    } else {
                        App.getInstance().showErrorMessage(getContext(), "Error", resultRoot.getString("code"), resultRoot.getString("message"), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // A parse error retries at once, without the 500 ms delay used on network
                    // failure, and counts against the same retries limit.
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        getFlightData();

                    App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
                }

                /* set adapter to recyclerview */
                flightAdapter = new FlightAdapter(getContext(), flightModels, new FlightAdapter.onButtonClicked() {
                    @Override
                    public void onButtonClicked(int position) {
                        // A row tap fills only the name field and the pending code; the flight
                        // number is left as typed, and nothing reaches App until Next.
                        FlightModel flightModel = flightAdapter.getItem(position);
                        txtFlightName.setText(flightModel.flightName);
                        _flightCode = flightModel.flightCode;

                        viewFlightList.setVisibility(View.GONE);
                    }
                });
                // Each response replaces the adapter, so a retried request shows only the latest
                // list.
                recyclerView.setAdapter(flightAdapter);
            }
        });
    }
}
