/*
 * Lets the user pick a pickup or destination point from a list with several sources: fixed rows
 * (current location, home, work), then nearby places for a pickup or past trips for a destination,
 * and, once three or more characters are typed, Places predictions followed by airports matched by
 * the server. onCreateView wires the text box, starts the favourites request and builds the Places
 * client; the favourites response builds the default list through initAddress, then appends nearby
 * places or history to it. Picking a row writes a position and address into the App singleton,
 * calls updatePosition on backFragment according to fragType, and pops the back stack. Every
 * callback edits mAdapter.arrayModels in place, while nearByAddress, historyAddress and
 * searchAddress keep copies used to rebuild it.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.PlaceDetectionClient;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Adapter.AddressAdapter;
import com.mobile.taxibooking.ui.Model.AddressModel;
import com.mobile.taxibooking.ui.Model.HistoryModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreateView takes this
 * fragment as its failure listener; the handler at the end of the class is empty.
 */
public class AutoAddressFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener{
    /**
     * Argument keys written by newInstance and read back in onCreate: param1 holds an image
     * resource, param2 the pickup flag and param3 the screen type.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private int imgResource;
    /**
     * Decides the page title, whether nearby places or history follow the fixed rows, and whether
     * a pick fills the pickup or the destination fields of App and the preference keys ending in 1
     * or 2.
     */
    private boolean isPickup;
    /**
     * Holds one of the three FRAG_TYPE constants and chooses which cast of backFragment receives
     * updatePosition; any other value skips the notification, but the back stack is still popped.
     */
    private int fragType;

    //Fragment Type
    public static final int PICK_FRAG_TYPE = 1;
    public static final int DEST_FRAG_TYPE = 2;
    public static final int BOOKING_FRAG_TYPE = 3;

    /**
     * Must point to a fragment whose class matches fragType (PickupFragment, DestinationFragment
     * or BookingTripFragment) before a row is picked, since each selection branch casts it and
     * calls updatePosition on it.
     */
    public Fragment backFragment;
    /**
     * Built in onCreateView and used for autocomplete predictions and for getPlaceById when a
     * predicted row is picked; onDestroy disconnects it.
     */
    public GoogleApiClient mGoogleApiClient;

    /**
     * Separate copies of rows that were also added to the adapter: initAddress re-adds
     * nearByAddress or historyAddress when the text drops below three characters, and getAirport
     * re-adds searchAddress before it appends airports.
     */
    ArrayList<AddressModel> nearByAddress;
    ArrayList<AddressModel> historyAddress;
    ArrayList<AddressModel> searchAddress;
    /**
     * Start as the "Add Home" and "Add Work" placeholders and are replaced by saved favourites in
     * getFavoriteAddress; initAddress always puts them at positions 1 and 2.
     */
    AddressModel homeAddress;
    AddressModel workAddress;

    /**
     * Sizes passed to each AddressModel: 24 for the current location, home, work and airport rows,
     * and 10 for prediction, nearby and history rows.
     */
    public static final int FLAGSIZE_CURRENTADDRESS = 24;
    public static final int FLAGSIZE_HOME = 24;
    public static final int FLAGSIZE_WORK = 24;
    public static final int FLAGSIZE_ADDRESS = 10;
    public static final int FLAGSIZE_AIRPORT = 24;

    /**
     * Created only in pickup mode, inside the favourites response, just before the current-place
     * request.
     */
    private PlaceDetectionClient mPlaceDetectionClient;

    private RecyclerView.LayoutManager mLayoutManager;

    //for saved_last_address
    SharedPreferences sharedPreferences;

    /**
     * ButterKnife fills these fields in onCreateView, so they are null until bind runs.
     */
    @BindView(R.id.myRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.txtAddress)
    EditText txtAddress;
    @BindView(R.id.lblPageTitle)
    TextView lblPageTitle;
    @BindView(R.id.dectectView)
    View dectectView;
    @BindView(R.id.myScrollView)
    ScrollView myScrollView;
    @BindView(R.id.tmpFrame)
    LinearLayout tmpFrame;
    @BindView(R.id.realFrame)
    LinearLayout realFrame;


    /**
     * Replaced by a new adapter on each initAddress call; callbacks read the field when they run,
     * so they always edit the adapter that is currently shown.
     */
    private AddressAdapter mAdapter;


    public AutoAddressFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the three values in a Bundle so they survive the fragment being recreated; param3
     * should be PICK_FRAG_TYPE, DEST_FRAG_TYPE or BOOKING_FRAG_TYPE.
     */
    public static AutoAddressFragment newInstance(int param1, Boolean param2, int param3) {
        AutoAddressFragment fragment = new AutoAddressFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their Java defaults: isPickup false (destination mode)
        // and fragType 0, which matches no case in the selection switches.
        if (getArguments() != null) {
            imgResource = getArguments().getInt(ARG_PARAM1);
            isPickup = getArguments().getBoolean(ARG_PARAM2);
            fragType = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_auto_address, container, false);

        // Must come before any use of the bound views below.
        ButterKnife.bind(this, rootView);

        // The lists are created here rather than in onCreate, so each new view starts empty and
        // fills again from the requests started below.
        nearByAddress = new ArrayList<>();
        historyAddress = new ArrayList<>();
        searchAddress = new ArrayList<>();

        App.hideKeyboard(getActivity());

        // The "LastAddress" file keeps the last predicted place that was picked, under keys ending
        // in 1 for pickup and 2 for destination.
        sharedPreferences = getContext().getSharedPreferences("LastAddress", Context.MODE_PRIVATE);

        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));


        rootView.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher then sees an empty text and calls initAddress, which brings back the
                // default list.
                txtAddress.setText("");
            }
        });

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        txtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text restarts the idle count that checkDelayKeyboard uses to
                // hide the keyboard.
                keyinputDelay = 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s; for example "ai" shows the default list again,
                // while "air" sends a prediction request.
                if (txtAddress.getText().toString().length() >= 3) {
                    new AutocompleteFilter.Builder()
                            .setTypeFilter(34)
                            .build();
                    // Captured so the callback can tell whether the text has changed since the
                    // request was sent.
                    final String autoKeyword = txtAddress.getText().toString();
                    // Null bounds and a null filter leave the predictions unrestricted by area or
                    // place type.
                    PendingResult<AutocompletePredictionBuffer> result =
                            Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, autoKeyword,
                                    null, null);
                    result.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
                        @Override
                        public void onResult(@NonNull AutocompletePredictionBuffer autocompletePredictions) {
                            // An answer for text that has changed since is dropped: the list
                            // belongs to the newer text now.
                            if (!autoKeyword.equals(txtAddress.getText().toString())) {
                                autocompletePredictions.release();
                                return;
                            }
                            // Both lists are emptied, so while a search is active the fixed rows
                            // and the nearby or history rows are not shown.
                            mAdapter.arrayModels.clear();
                            searchAddress.clear();

                            for (int i = 0; i < autocompletePredictions.getCount(); i++) {
                                Boolean ignore = false;
                                List<Integer> types = autocompletePredictions.get(i).getPlaceTypes();
                                String address = autocompletePredictions.get(i).getFullText(null).toString();

                                // skip type 1009, and types 1001-1003 for the listed countries
                                for (int j = 0; j < types.size(); j++) {
                                    // The loop keeps scanning after a match, and ignore only ever
                                    // turns true; the country test is a substring check on the
                                    // full text, so types 1001 to 1003 are kept for any address
                                    // that names none of the four countries.
                                    int t = types.get(j);
                                    if (t == 1009) {
                                        ignore = true;
                                        continue;
                                    }
                                    if (address.contains("United States") || address.contains("United Kingdom") || address.contains("Australia") || address.contains("New Zealand")) {
                                        if ((t == 1001) || (t == 1002) || (t == 1003)) {
                                            ignore = true;
                                            continue;
                                        }
                                    }
                                }

                                int iconRes;
                                // Place type 2 picks the airport icon; otherwise a primary text
                                // containing "hotel" in any letter case (such as "Grand Hotel")
                                // picks the hotel icon, and anything else gets the plain dot.
                                boolean isAirport = types.contains(2);
                                if (isAirport) {
                                    iconRes = R.mipmap.airport;
                                }else {
                                    Boolean isHotel = autocompletePredictions.get(i).getPrimaryText(null).toString().toLowerCase().contains("hotel");
                                    if (isHotel) {
                                        iconRes = R.mipmap.hotel;
                                    } else {
                                        iconRes = R.mipmap.auto_dot_pick;
                                    }

                                }

                                if (!ignore) {
                                    // Two separate objects are built, so searchAddress keeps its
                                    // rows when getAirport clears the adapter list and rebuilds
                                    // it.
                                    searchAddress.add(new AddressModel(0, autocompletePredictions.get(i).getPlaceId(), iconRes, FLAGSIZE_ADDRESS, AddressModel.AUTO_ADDRESS_TYPE, autocompletePredictions.get(i).getPrimaryText(null).toString() , autocompletePredictions.get(i).getSecondaryText(null).toString(),0,0));
                                    mAdapter.arrayModels.add(new AddressModel(0, autocompletePredictions.get(i).getPlaceId(), iconRes, FLAGSIZE_ADDRESS, AddressModel.AUTO_ADDRESS_TYPE, autocompletePredictions.get(i).getPrimaryText(null).toString() , autocompletePredictions.get(i).getSecondaryText(null).toString(),0,0));
                                }
                            }

                            mAdapter.notifyDataSetChanged();
                            // The texts were copied out with toString, so the buffer is released.
                            autocompletePredictions.release();
                            // Runs only after the predictions are in place, because getAirport
                            // rebuilds the list from searchAddress and then appends airports after
                            // them.
                            getAirport(autoKeyword);
                        }
                    });
                }else {
                    initAddress();
                }
            }
        });

        // With ADJUST_RESIZE the window shrinks when the keyboard opens, and the layout listener
        // below detects that shrinking.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // mAdapter is first created by initAddress, which runs from this request's response or
        // from the watcher when the text has fewer than three characters.
        getFavoriteAddress();

        // enableAutoManage ties connect and disconnect to the activity's lifecycle and reports
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient
                .Builder(getContext())
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(getActivity(), this)
                .build();

        // Posting moves the read to a later pass of the main thread loop, because getHeight
        // returns 0 before the view's first layout; realFrame is then fixed to the height tmpFrame
        // measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int tmpFrameHeight = tmpFrame.getHeight();
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tmpFrameHeight);
                realFrame.setLayoutParams(lparams);
            }
        }, 0);



        if (isPickup) {
            lblPageTitle.setText("Pick Up Address or Place");
        } else {
            lblPageTitle.setText("Destination Address or Place");
        }

        autoHideKeyboard();


        dectectView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout; for example, with a root view of 1920 px and a measured
                // view of 1100 px the difference is 820 px, above the 600 px that 200 dp gives at
                // a density of 3.
                int heightDiff = dectectView.getRootView().getHeight() - dectectView.getHeight();
                // more than 200 dp difference means the keyboard is shown
                if (heightDiff > App.dpToPx(getContext(), 200)) {
                    keyinputDelay = 0;
                    // Scrolling to the bottom of the title moves the title out of view and leaves
                    // the input field at the top.
                    myScrollView.scrollTo(0, lblPageTitle.getBottom());
                }
            }
        });

        return rootView;
    }

    /**
     * Attaches the input listeners and starts the 100 ms timer; every call starts another timer
     * chain, and onCreateView is the only caller here.
     */
    private void autoHideKeyboard(){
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
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        };

        txtAddress.setOnKeyListener(keyActiveListener);
        txtAddress.setOnFocusChangeListener(showKeyboardListener);
        checkDelayKeyboard();
    }
    /**
     * keyinputDelay counts timer ticks since the last input, and any input resets it to 0; retries
     * is a single count shared by the retry paths of getFavoriteAddress and getHistory.
     */
    private int keyinputDelay = 0;
    private int retries = 0;
    // ticks every 100 ms; hides the keyboard after 50 ticks without input
    private void checkDelayKeyboard(){
        keyinputDelay ++;
        // The test is equality, so the keyboard is hidden once per idle stretch: after 50 ticks
        // (about five seconds) the count keeps rising past 50 until an input sets it back to 0.
        if (keyinputDelay==50) {
            App.hideKeyboard(getActivity());
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The chain stops once the fragment is no longer added, so no tick runs against a
                // detached fragment.
                if (isAdded())
                    checkDelayKeyboard();
            }
        }, 100);
    }





    /**
     * Asks the server for airports matching the keyword. On success the list becomes the saved
     * predictions followed by one type 5 row per airport, with coordinates from the response. A
     * failure or a false status leaves the prediction list as it is, and so does an answer that
     * comes after the text has changed.
     */
    public void getAirport(final String address){
        JSONObject obj = new JSONObject();
        try {
            // The id is sent as a string here, built by concatenating it onto an empty string.
            obj.put("user_id", "" + App.getInstance().userModel.user_id);
            obj.put("keyword", address);

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.GET_IATA_MATCH, obj, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    // Matches the check in the prediction callback: an answer for older text
                    // leaves the current list as it is.
                    if (!address.equals(txtAddress.getText().toString())) return;
                    try {
                        Boolean status = resultRoot.getBoolean("status");
                        if (status) {
                            // data is an object whose keys are not used; each value must hold
                            // name, name_and_code, lat and long, or a JSONException ends the loop.
                            JSONObject arrayAirport = resultRoot.getJSONObject("data");
                            Iterator<String> iter = arrayAirport.keys();

                            // The list is rebuilt rather than appended to, so repeated answers
                            // never duplicate rows; the fixed rows stay hidden while searching.
                            mAdapter.arrayModels.clear();

                            for (AddressModel addressModel : searchAddress){
                                mAdapter.arrayModels.add(addressModel);
                            }

                            while (iter.hasNext()) {
                                String key = iter.next();
                                // Airport rows carry their own coordinates and an empty place id,
                                // so picking one sets the position directly, with no place lookup.
                                mAdapter.arrayModels.add(new AddressModel(0, "", R.mipmap.airport, FLAGSIZE_AIRPORT, AddressModel.IATA_ADDRESS_TYPE, arrayAirport.getJSONObject(key).getString("name"), arrayAirport.getJSONObject(key).getString("name_and_code"), arrayAirport.getJSONObject(key).getDouble("lat"), arrayAirport.getJSONObject(key).getDouble("long")));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Resets home and work to the "Add Home" and "Add Work" placeholders (types 1 and 2) and loads
     * the saved favourites. After that it builds the default list, then adds nearby places for
     * pickup or trip history for a destination. On failure it calls itself again at once, up to
     * App.MAX_RETRIES times while the screen is open.
     */
    public void getFavoriteAddress(){
        // Set on every call, so a retry starts from the placeholders again and any favourite
        // missing from the answer stays an "Add" row.
        homeAddress = new AddressModel(0, "", R.mipmap.auto_home, FLAGSIZE_HOME, AddressModel.HOME_ADDRESS_TYPE, "Add Home", "", 0 , 0);
        workAddress = new AddressModel(0, "", R.mipmap.auto_work, FLAGSIZE_WORK, AddressModel.WORK_ADDRESS_TYPE, "Add Work", "", 0 , 0);

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", "" + App.getInstance().userModel.user_id);

            // kProgressHUD is a static field on MainActivity that other screens share, so the
            // spinner already showing is dismissed before it is replaced.
            if (MainActivity.kProgressHUD.isShowing()) {
                MainActivity.kProgressHUD.dismiss();
            }
            MainActivity.kProgressHUD = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2);
            MainActivity.kProgressHUD.show();

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.GET_FAVORITE, obj, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    if (MainActivity.kProgressHUD.isShowing()) {
                        MainActivity.kProgressHUD.dismiss();
                    }
                    // The post-increment compares the count from before this failure, so a limit
                    // of 3 allows retries at counts 0, 1 and 2; failures in getHistory add to the
                    // same count.
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        getFavoriteAddress();
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    if (MainActivity.kProgressHUD.isShowing()) {
                        MainActivity.kProgressHUD.dismiss();
                    }
                    try {
                        Boolean status = resultRoot.getBoolean("status");
                        if (status) {
                            JSONArray arrayFavorite = resultRoot.getJSONArray("data");

                            for (int i = 0; i < arrayFavorite.length(); i++){
                                // Any entry whose favorite_name is not "home" becomes Work, and a
                                // later entry of the same kind overwrites an earlier one; the
                                // saved address goes into the secondary text.
                                if (arrayFavorite.getJSONObject(i).getString("favorite_name").equals("home")){
                                    homeAddress = new AddressModel(0, arrayFavorite.getJSONObject(i).getString("id"), R.mipmap.auto_home, FLAGSIZE_HOME, AddressModel.HOME_ADDRESS_TYPE, "Home", arrayFavorite.getJSONObject(i).getString("favorite_address"), arrayFavorite.getJSONObject(i).getDouble("lat") , arrayFavorite.getJSONObject(i).getDouble("lng"));
                                }
                                else {
                                    workAddress = new AddressModel(0, arrayFavorite.getJSONObject(i).getString("id"), R.mipmap.auto_work, FLAGSIZE_WORK, AddressModel.WORK_ADDRESS_TYPE, "Work", arrayFavorite.getJSONObject(i).getString("favorite_address"), arrayFavorite.getJSONObject(i).getDouble("lat") , arrayFavorite.getJSONObject(i).getDouble("lng"));
                                }
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when status is false or parsing failed, so the list is shown with
                    // whatever home and work hold at that point.
                    initAddress();
                    if (MainActivity.kProgressHUD.isShowing()) {
                        MainActivity.kProgressHUD.dismiss();
                    }
                    // A fresh spinner covers the second phase; the nearby and history branches
                    // below each dismiss it when they finish.
                    MainActivity.kProgressHUD = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2);
                    MainActivity.kProgressHUD.show();
                    if (isPickup) {
                        mPlaceDetectionClient = Places.getPlaceDetectionClient(getContext(), null);
                        // getCurrentPlace needs ACCESS_FINE_LOCATION, so without it no nearby
                        // places are requested and the spinner closes.
                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            // A null filter asks for every likely place around the device.
                            Task<PlaceLikelihoodBufferResponse> placeResult = mPlaceDetectionClient.getCurrentPlace(null);
                            placeResult.addOnCompleteListener
                                    (new OnCompleteListener<PlaceLikelihoodBufferResponse>() {
                                        @Override
                                        public void onComplete(@NonNull Task<PlaceLikelihoodBufferResponse> task) {
                                            // A failed lookup has no places to add; the spinner
                                            // closes.
                                            if (!task.isSuccessful()) {
                                                if (MainActivity.kProgressHUD.isShowing()) {
                                                    MainActivity.kProgressHUD.dismiss();
                                                }
                                                return;
                                            }
                                            PlaceLikelihoodBufferResponse likelyPlaces = task.getResult();
                                            for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                                                Boolean ignore = false;
                                                List<Integer> types = placeLikelihood.getPlace().getPlaceTypes();
                                                // The same skip and icon rules as for predictions
                                                // apply, except that the hotel test below reads the
                                                // place name, not a primary text.
                                                String address = placeLikelihood.getPlace().getAddress().toString();

                                                // skip type 1009, and types 1001-1003 for the listed countries
                                                for (int i = 0; i < types.size(); i++) {
                                                    int t = types.get(i);
                                                    if (t == 1009) {
                                                        ignore = true;
                                                        continue;
                                                    }
                                                    if (address.contains("United States") || address.contains("United Kingdom") || address.contains("Australia") || address.contains("New Zealand")) {
                                                        if ((t == 1001) || (t == 1002) || (t == 1003)) {
                                                            ignore = true;
                                                            continue;
                                                        }
                                                    }
                                                }

                                                int iconRes;
                                                boolean isAirport = types.contains(2);
                                                if (isAirport) {
                                                    iconRes = R.mipmap.airport;
                                                }else {
                                                    Boolean isHotel = placeLikelihood.getPlace().getName().toString().toLowerCase().contains("hotel");
                                                    if (isHotel) {
                                                        iconRes = R.mipmap.hotel;
                                                    } else {
                                                        iconRes = R.mipmap.auto_dot_pick;
                                                    }
                                                }

                                                if (!ignore) {
                                                    nearByAddress.add(new AddressModel(0, placeLikelihood.getPlace().getId(), iconRes, FLAGSIZE_ADDRESS, AddressModel.AUTO_ADDRESS_TYPE, placeLikelihood.getPlace().getName().toString(), placeLikelihood.getPlace().getAddress().toString(), 0 , 0));
                                                    // Appended after the fixed rows of the current
                                                    // adapter; the copy in nearByAddress lets
                                                    // initAddress put them back after a search.
                                                    mAdapter.arrayModels.add(new AddressModel(0, placeLikelihood.getPlace().getId(), iconRes, FLAGSIZE_ADDRESS, AddressModel.AUTO_ADDRESS_TYPE, placeLikelihood.getPlace().getName().toString(), placeLikelihood.getPlace().getAddress().toString(), 0 , 0));
                                                }
                                            }
                                            mAdapter.notifyDataSetChanged();
                                            // The ids, names and addresses were copied out as
                                            // strings above, so the buffer can be released here.
                                            likelyPlaces.release();
                                            if (MainActivity.kProgressHUD.isShowing()) {
                                                MainActivity.kProgressHUD.dismiss();
                                            }
                                        }
                                    });

                        } else if (MainActivity.kProgressHUD.isShowing()) {
                            MainActivity.kProgressHUD.dismiss();
                        }
                    } else {
                        // For a destination the history request takes the place of nearby places,
                        // and it closes the spinner itself.
                        getHistory();
                    }
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads past trips and shows up to 10 of them, newest first, each as two type 6 rows (pickup,
     * then destination), so at most 20 rows. On failure it calls itself again at once, up to
     * App.MAX_RETRIES times while the screen is open.
     */
    private void getHistory(){
        JSONObject obj = new JSONObject();
        try {
            // Unlike the other requests, the id is put as is rather than as a string.
            obj.put("user_id", App.getInstance().userModel.user_id);
            obj.put("trip_status", "History");

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.GET_HISTORY, obj, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    // The spinner stays up while retries continue and closes once they stop or the
                    // screen is gone.
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        getHistory();
                    else if (MainActivity.kProgressHUD.isShowing())
                        MainActivity.kProgressHUD.dismiss();
                }
                @Override
                public void onResponse(JSONObject resultRoot) {
                    App.getInstance().closeErrorMessage();
                    try {
                        Boolean status = resultRoot.getBoolean("status");
                        if (status) {
                            JSONArray historyData = resultRoot.getJSONArray("data");

                            if (historyData.length() > 0) {
                                // Compares o2 with o1, which sorts in descending text order:
                                // newest first when trip_date values sort as text, as year-first
                                // formats do; missing dates compare as empty and end up last.
                                historyData = App.sort(historyData, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        JSONObject ja = (JSONObject) o2;
                                        JSONObject jb = (JSONObject) o1;
                                        return ja.optString("trip_date", "").toLowerCase().compareTo(jb.optString("trip_date", "").toLowerCase());
                                    }
                                });
                            }

                            for (int i = 0; i < historyData.length(); i++) {
                                // Only the first ten trips after sorting are used (i from 0 to 9),
                                // giving at most twenty rows; the loop still walks the rest.
                                if (i <= 9) {
                                    HistoryModel historyModel = new HistoryModel(historyData.getJSONObject(i));
                                    // Splits on ", ": the first piece becomes the main text and
                                    // the rest is joined again with ", ", so "12 King St,
                                    // Springfield, 5000" gives "12 King St" and "Springfield,
                                    // 5000"; text with no comma leaves the secondary text empty.
                                    String[] listItems = historyModel.pickup.split(", ");
                                    String prmAddress = listItems[0];
                                    String secAddress = "";
                                    for (int j = 1; j < listItems.length; j++) {
                                        if (j == 1) {
                                            secAddress = secAddress + listItems[j];
                                        } else {
                                            secAddress = secAddress + ", " + listItems[j];
                                        }
                                    }

                                    // History rows use "0" as their place id because their
                                    // coordinates come from the trip itself.
                                    historyAddress.add(new AddressModel(0, "0", R.mipmap.history_address, FLAGSIZE_ADDRESS, AddressModel.HISTORY_ADDRESS_TYPE, prmAddress, secAddress , historyModel.pickup_lat, historyModel.pickup_lng));
                                    mAdapter.arrayModels.add(new AddressModel(0, "0", R.mipmap.history_address, FLAGSIZE_ADDRESS, AddressModel.HISTORY_ADDRESS_TYPE, prmAddress, secAddress , historyModel.pickup_lat, historyModel.pickup_lng));

                                    listItems = historyModel.destination.split(", ");
                                    prmAddress = listItems[0];
                                    secAddress = "";
                                    for (int j = 1; j < listItems.length; j++) {
                                        if (j == 1) {
                                            secAddress = secAddress + listItems[j];
                                        } else {
                                            secAddress = secAddress + ", " + listItems[j];
                                        }
                                    }

                                    historyAddress.add(new AddressModel(0, "0", R.mipmap.history_address, FLAGSIZE_ADDRESS, AddressModel.HISTORY_ADDRESS_TYPE, prmAddress, secAddress , historyModel.destination_lat, historyModel.destination_lng));
                                    mAdapter.arrayModels.add(new AddressModel(0, "0", R.mipmap.history_address, FLAGSIZE_ADDRESS, AddressModel.HISTORY_ADDRESS_TYPE, prmAddress, secAddress , historyModel.destination_lat, historyModel.destination_lng));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs on a false status too, so the adapter is refreshed and the spinner
                    // closes whatever the answer was.
                    mAdapter.notifyDataSetChanged();
                    if (MainActivity.kProgressHUD.isShowing()) {
                        MainActivity.kProgressHUD.dismiss();
                    }
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
            mAdapter.notifyDataSetChanged();
            if (MainActivity.kProgressHUD.isShowing()) {
                MainActivity.kProgressHUD.dismiss();
            }
        }
    }

    /**
     * Builds a new adapter each time: Current Address at position 0, home at 1, work at 2, then
     * the nearby rows (pickup) or the history rows (destination); OnEditAddress relies on home
     * being at position 1.
     */
    public void initAddress(){
        ArrayList<AddressModel> addressModels = new ArrayList<>();
        addressModels.add(new AddressModel(0, "", R.mipmap.currentlocation, FLAGSIZE_CURRENTADDRESS, AddressModel.CURRENT_LOCATION_TYPE, "Current Address", "", 0 , 0));
        addressModels.add(homeAddress);
        addressModels.add(workAddress);
        if (isPickup) {
            for (AddressModel addressModel : nearByAddress){
                addressModels.add(addressModel);
            }
        } else {
            for (AddressModel addressModel: historyAddress){
                addressModels.add(addressModel);
            }
        }

        mAdapter = new AddressAdapter(getContext(), addressModels, new AddressAdapter.OnSelectedAddress() {
            @Override
            public void OnSelectedAddress(int position) {
                // Hides the keyboard for whatever view has focus before the pick is handled.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                final AddressModel addressModel = mAdapter.getItem(position);
                switch (addressModel.type) {
                    case AddressModel.CURRENT_LOCATION_TYPE: {
                        MainActivity activity = (MainActivity) getActivity();
                        // Proceeds only when checkLocationPermission returns true; otherwise
                        // nothing is set and this screen stays open. The position comes from App's
                        // gps, and the address is set empty.
                        if (activity != null && activity.checkLocationPermission()) {
                            if (isPickup) {
                                App.getInstance().pickupPos = new LatLng(App.getInstance().gps.getLatitude(), App.getInstance().gps.getLongitude());
                                App.getInstance().pickupAddress = "";
                            } else {
                                App.getInstance().destinationPos = new LatLng(App.getInstance().gps.getLatitude(), App.getInstance().gps.getLongitude());
                                App.getInstance().destinationAddress = "";
                            }

                            // The current-location row is the only pick that passes true to
                            // PickupFragment.updatePosition; every other pick passes false.
                            switch (fragType) {
                                case PICK_FRAG_TYPE:
                                    ((PickupFragment) backFragment).updatePosition(true);
                                    break;
                                case DEST_FRAG_TYPE:
                                    ((DestinationFragment) backFragment).updatePosition(false);
                                    break;
                                case BOOKING_FRAG_TYPE:
                                    ((BookingTripFragment) backFragment).updatePosition();
                                    break;
                            }
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                    break;
                    case AddressModel.HOME_ADDRESS_TYPE:
                    case AddressModel.WORK_ADDRESS_TYPE:
                        if (isPickup) {
                            // Home and work rows store only the saved address text, because their
                            // main text is just the label "Home" or "Work".
                            App.getInstance().pickupAddress = addressModel.secondaryAddress;
                            App.getInstance().pickupPos = new LatLng(addressModel.lat, addressModel.lng);
                        } else {
                            App.getInstance().destinationAddress = addressModel.secondaryAddress;
                            App.getInstance().destinationPos = new LatLng(addressModel.lat, addressModel.lng);
                        }
                        switch (fragType) {
                            case PICK_FRAG_TYPE:
                                ((PickupFragment) backFragment).updatePosition(false);
                                break;
                            case DEST_FRAG_TYPE:
                                ((DestinationFragment) backFragment).updatePosition(false);
                                break;
                            case BOOKING_FRAG_TYPE:
                                ((BookingTripFragment) backFragment).updatePosition();
                                break;
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                    case AddressModel.AUTO_ADDRESS_TYPE:
                        // Predicted rows have no coordinates, so the place is fetched by id; only
                        // a successful lookup sets the position and closes the screen, while the
                        // buffer is released either way.
                        Places.GeoDataApi.getPlaceById(mGoogleApiClient, addressModel.address_id).setResultCallback(new ResultCallback<PlaceBuffer>() {
                            @Override
                            public void onResult(@NonNull PlaceBuffer places) {
                                if (places.getStatus().isSuccess()) {
                                    final Place myPlace = places.get(0);
                                    LatLng queriedLocation = myPlace.getLatLng();
                                    // The choice is also saved, under madd1, sadd1, lat1 and lng1
                                    // for pickup or the ...2 keys for destination; coordinates are
                                    // narrowed to float for putFloat.
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    if (isPickup) {
                                        App.getInstance().pickupAddress = addressModel.mainAddress + " " + addressModel.secondaryAddress;
                                        App.getInstance().pickupPos = queriedLocation;
                                        editor.putString("madd1", addressModel.mainAddress);
                                        editor.putString("sadd1", addressModel.secondaryAddress);
                                        editor.putFloat("lat1", (float) queriedLocation.latitude);
                                        editor.putFloat("lng1", (float) queriedLocation.longitude);
                                    } else {
                                        App.getInstance().destinationAddress = addressModel.mainAddress + " " + addressModel.secondaryAddress;
                                        App.getInstance().destinationPos = queriedLocation;
                                        editor.putString("madd2", addressModel.mainAddress);
                                        editor.putString("sadd2", addressModel.secondaryAddress);
                                        editor.putFloat("lat2", (float) queriedLocation.latitude);
                                        editor.putFloat("lng2", (float) queriedLocation.longitude);
                                    }
                                    // commit writes synchronously, so the values are on disk
                                    // before the screen closes.
                                    editor.commit();

                                    switch (fragType) {
                                        case PICK_FRAG_TYPE:
                                            ((PickupFragment) backFragment).updatePosition(false);
                                            break;
                                        case DEST_FRAG_TYPE:
                                            ((DestinationFragment) backFragment).updatePosition(false);
                                            break;
                                        case BOOKING_FRAG_TYPE:
                                            ((BookingTripFragment) backFragment).updatePosition();
                                            break;
                                    }

                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                                places.release();
                            }
                        });
                        break;
                    case AddressModel.IATA_ADDRESS_TYPE:
                    case AddressModel.HISTORY_ADDRESS_TYPE:
                        if (isPickup) {
                            // Airport and history rows already carry coordinates, so the address
                            // is the main and secondary text joined by one space and the position
                            // is set without a lookup.
                            App.getInstance().pickupAddress = addressModel.mainAddress + " " + addressModel.secondaryAddress;
                            App.getInstance().pickupPos = new LatLng(addressModel.lat, addressModel.lng);
                        } else {
                            App.getInstance().destinationAddress = addressModel.mainAddress + " " + addressModel.secondaryAddress;
                            App.getInstance().destinationPos = new LatLng(addressModel.lat, addressModel.lng);
                        }
                        switch (fragType) {
                            case PICK_FRAG_TYPE:
                                ((PickupFragment) backFragment).updatePosition(false);
                                break;
                            case DEST_FRAG_TYPE:
                                ((DestinationFragment) backFragment).updatePosition(false);
                                break;
                            case BOOKING_FRAG_TYPE:
                                ((BookingTripFragment) backFragment).updatePosition();
                                break;
                        }

                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                }
            }
        }, new AddressAdapter.OnEditAddress() {
            @Override
            public void OnEditAddress(int position) {
                App.hideKeyboard(getActivity());
                // position 1 (the Home row) opens the editor for Home, any other position for Work.
                FavoriteFragment favoriteFragment = FavoriteFragment.newInstance(position == 1);
                // The editor gets a reference back to this fragment; the transaction adds it over
                // this screen on the back stack, and commitAllowingStateLoss lets it go through
                // even after the activity state has been saved.
                favoriteFragment.autoAddressFragment = AutoAddressFragment.this;
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainContent, favoriteFragment, "FavoriteFragment").addToBackStack(null).commitAllowingStateLoss();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopAutoManage ends the lifecycle binding that enableAutoManage made to the activity,
        // which outlives this fragment, and disconnect then closes the client.
        mGoogleApiClient.stopAutoManage(getActivity());
        mGoogleApiClient.disconnect();
    }
}
