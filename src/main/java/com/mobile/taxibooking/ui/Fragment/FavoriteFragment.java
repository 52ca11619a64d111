/*
 * Lets the user pick a home or work favorite address. Text typed into the address field is sent
 * for place autocomplete once it reaches three characters, the filtered predictions fill the
 * recycler list, and tapping a row looks up its coordinates and posts them to the favorites web
 * service. initAddress rebuilds the list adapter, and the autocomplete callback writes into
 * whichever adapter is current when it runs. Typing, focus and the keyboard opening all reset the
 * shared keyinputDelay counter, while a 100 ms polling loop hides the keyboard after about five
 * idle seconds. On a successful save the returned favorites are written into autoAddressFragment,
 * which refreshes its list, and this screen pops itself off the back stack.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Adapter.AddressAdapter;
import com.mobile.taxibooking.ui.Model.AddressModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragment extends Fragment {
    @BindView(R.id.txtAddress)
    EditText txtAddress;
    @BindView(R.id.myRecyclerView)
    RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private AddressAdapter mAdapter;
    @BindView(R.id.tmpFrame)
    LinearLayout tmpFrame;
    @BindView(R.id.realFrame)
    LinearLayout realFrame;
    @BindView(R.id.lblPageTitle)
    TextView lblPageTitle;
    @BindView(R.id.myScrollView)
    ScrollView myScrollView;
    @BindView(R.id.dectectView)
    View dectectView;

    /**
     * Counts 100 ms ticks since the last user activity. Text changes, key presses, focus gain and
     * the keyboard opening reset it to 0, and the keyboard is hidden when it reaches 50.
     */
    private int keyinputDelay = 0;
    /**
     * Shared by every failure path of updateFavoriteAddress and only ever incremented, so the
     * allowance covers all saves made from this fragment instance.
     */
    private int retries = 0;
    private static final String ARG_PARAM1 = "isHome";

    /**
     * True for the home favorite and false for work. It picks the title, the favorite_name sent
     * and which saved id is reused.
     */
    private boolean isHome;
    /**
     * Must be assigned by whoever shows this fragment before the user types or selects, since its
     * API client and saved home and work addresses are read directly.
     */
    public AutoAddressFragment autoAddressFragment;

    /**
     * Stores the flag in the arguments Bundle so it survives fragment re-creation, and onCreate
     * reads it back. A null param throws NullPointerException when it is unboxed for putBoolean.
     */
    public static FavoriteFragment newInstance(Boolean param) {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param);
        fragment.setArguments(args);
        return fragment;
    }

    public FavoriteFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments isHome stays false, and the screen acts as the work favorite.
        if (getArguments() != null) {
            isHome = getArguments().getBoolean(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        ButterKnife.bind(this, rootView);
        // Hides any keyboard left open by the previous screen.
        App.hideKeyboard(getActivity());
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));

        rootView.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtAddress.setText("");
            }
        });

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Each change resets the idle counter. From three characters on a prediction request is
        // made, and below that the list is replaced by an empty one.
        txtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                keyinputDelay = 0;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, typing "Ma" calls initAddress and empties the list, while typing
                // "Mai" sends "Mai" as the query.
                if (txtAddress.getText().toString().length() >= 3) {
                    new AutocompleteFilter.Builder()
                            .setTypeFilter(34)
                            .build();
                    // Captured so the callback can tell whether the field still holds the same
                    // text it was asked about.
                    final String autoKeyword = txtAddress.getText().toString();
                    // No bounds or filter are passed, so the predictions are not restricted by
                    // this call.
                    PendingResult<AutocompletePredictionBuffer> apiGoogle =
                            com.google.android.gms.location.places.Places.GeoDataApi.getAutocompletePredictions(autoAddressFragment.mGoogleApiClient,
                                    autoKeyword, null, null);
                    apiGoogle.setResultCallback(new ResultCallback<AutocompletePredictionBuffer>() {
                        @Override
                        public void onResult(@NonNull AutocompletePredictionBuffer autocompletePredictions) {
                            // An answer for text that has changed since is dropped. Otherwise the
                            // result set replaces the list in whatever adapter is current when the
                            // callback runs.
                            if (!autoKeyword.equals(txtAddress.getText().toString())) {
                                autocompletePredictions.release();
                                return;
                            }
                            // Cleared before adding, so the list holds only this result set.
                            mAdapter.arrayModels.clear();
                            for (int i = 0; i < autocompletePredictions.getCount(); i++) {
                                // Skip predictions of excluded place types
                                boolean ignore = false;
                                List<Integer> types = autocompletePredictions.get(i).getPlaceTypes();
                                String mainAddress = autocompletePredictions.get(i).getFullText(null).toString();
                                // A prediction is dropped if any of its types is 1009, or if its
                                // full text names one of the four listed countries and any type is
                                // 1001, 1002 or 1003. For example, a prediction ending in
                                // "Australia" with types [1002] is skipped, while the same types
                                // with another country are kept.
                                for (int f = 0; f < types.size(); f++) {
                                    int intType = autocompletePredictions.get(i).getPlaceTypes().get(f);
                                    if (intType == 1009) {
                                        ignore = true;
                                    } else if (mainAddress.contains("United States") || mainAddress.contains("United Kingdom") || mainAddress.contains("Australia") || mainAddress.contains("New Zealand")) {
                                        if (intType == 1001 || intType == 1002 || intType == 1003) {
                                            ignore = true;
                                        }
                                    }
                                }
                                if (!ignore) {
                                    // Each row carries the place id as address_id so a tap can
                                    // look up its coordinates, and latitude and longitude stay 0
                                    // until then.
                                    mAdapter.arrayModels.add(new AddressModel(0,autocompletePredictions.get(i).getPlaceId(), R.mipmap.auto_dot_pick, AutoAddressFragment.FLAGSIZE_ADDRESS,AddressModel.AUTO_ADDRESS_TYPE, autocompletePredictions.get(i).getPrimaryText(null).toString(),autocompletePredictions.get(i).getSecondaryText(null).toString(),0,0));
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // The buffer is released on both paths once its contents have been
                            // copied out.
                            autocompletePredictions.release();
                        }
                    });
                } else {
                    initAddress();
                }
            }
        });


        // Resize mode shrinks the window for the keyboard, and that shrinking is what the global
        // layout listener below measures.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Starts with an empty list, so an adapter is in place before any callback writes into
        // mAdapter.
        initAddress();

        // Posted rather than run inline so tmpFrame has been laid out and reports a real height.
        // realFrame then gets that height as a fixed pixel value.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int allHeight = tmpFrame.getHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        allHeight
                );

                realFrame.setLayoutParams(params);
            }
        }, 0);

        if (isHome == true){
            lblPageTitle.setText("Add Home Address");
        }else{
            lblPageTitle.setText("Add Work Address");
        }

        // Installs the focus and key listeners and starts the idle polling loop.
        autoHideKeyboard();

        dectectView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This is the gap between the root view's height and this view's height. Above 200
                // dp it is taken to mean the keyboard is open, so the idle count is reset and the
                // view scrolls past the title to keep the field and list visible.
                int heightDiff = dectectView.getRootView().getHeight() - dectectView.getHeight();
                if (heightDiff > App.dpToPx(getContext(), 200.0F)) {
                    keyinputDelay = 0;

                    myScrollView.scrollTo(0, lblPageTitle.getBottom());
                }

            }
        });

        return  rootView;
    }

    /**
     * Focus gain and any key event reset the counter. The key listener returns false so the
     * EditText still handles the key.
     */
    private void autoHideKeyboard() {
        View.OnFocusChangeListener showKeyboardListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b == true) {
                    keyinputDelay = 0;
                }
            }
        };

        View.OnKeyListener keyActiveListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                keyinputDelay = 0;
                return false;
            }
        };

        txtAddress.setOnKeyListener(keyActiveListener);
        txtAddress.setOnFocusChangeListener(showKeyboardListener);

        // Starts the loop, which ends once the fragment is no longer added.
        checkDelayKeyboard();
    }

    /**
     * Reschedules itself every 100 ms until the screen is closed. Hiding fires only when the count
     * equals exactly 50, so it happens once per idle stretch, and the count keeps rising until a
     * reset.
     */
    private void checkDelayKeyboard() {
        keyinputDelay++;

        // At 100 ms per tick, 50 ticks is roughly five seconds with no activity.
        if (keyinputDelay == 50) {
            App.hideKeyboard(getActivity());
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops rescheduling once the fragment is no longer added, so getActivity is not
                // called after that.
                if (isAdded())
                    checkDelayKeyboard();
            }
        }, 100);
    }


    /**
     * Replaces the adapter with a fresh empty one on each call, so any rows shown are discarded.
     * It runs on creation and whenever the text drops below three characters.
     */
    public void initAddress(){
        ArrayList<AddressModel> addressModels = new ArrayList<>();

        mAdapter = new AddressAdapter(getContext(), addressModels, new AddressAdapter.OnSelectedAddress() {
            @Override
            public void OnSelectedAddress(int position) {
                // Hides the keyboard from whatever view has focus before the lookup starts.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Declared final so the nested place callback can read its address texts.
                final AddressModel addressModel = mAdapter.getItem(position);

                // Only autocomplete rows trigger a save, and other row types do nothing.
                switch (addressModel.type){
                    case AddressModel.AUTO_ADDRESS_TYPE:{
                        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                                .getPlaceById(autoAddressFragment.mGoogleApiClient, addressModel.address_id);
                        placeResult.setResultCallback(new ResultCallback<PlaceBuffer>() {
                            @Override
                            public void onResult(PlaceBuffer places) {
                                // On success the first place's coordinates are used. On failure
                                // nothing is saved, but the buffer is still released.
                                if (places.getStatus().isSuccess()) {
                                    final Place myPlace = places.get(0);
                                    LatLng queriedLocation = myPlace.getLatLng();
                                    updateFavoriteAddress(addressModel.mainAddress,addressModel.secondaryAddress,queriedLocation.latitude,queriedLocation.longitude);
                                }
                                places.release();
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }
        }, new AddressAdapter.OnEditAddress() {
            // Edit taps are ignored on this screen.
            @Override
            public void OnEditAddress(int position) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds the request body from the current user and the chosen address, shows a blocking HUD
     * and posts the request. Numbers are sent as strings.
     */
    public void updateFavoriteAddress(final String mainAddress, final String secondaryAddress, final double latitude,final double longitude){
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", "" + App.getInstance().userModel.user_id);
            params.put("favorite_name", (isHome == true ? "home" : "work"));
            // Main and secondary text are joined by one space, so "Main St" and "Springfield" give
            // "Main St Springfield".
            params.put("favorite_address", mainAddress + " " + secondaryAddress);
            params.put("lat", "" + latitude);
            params.put("lng", "" + longitude);

            // favorite_id is added only when the saved favorite of this kind has a non-empty id.
            // With an empty id the key is left out of the request.
            if (isHome == true){
                if (autoAddressFragment.homeAddress.address_id.length() > 0){
                    params.put("favorite_id", autoAddressFragment.homeAddress.address_id);
                }
            }else{
                if (autoAddressFragment.workAddress.address_id.length() > 0){
                    params.put("favorite_id", autoAddressFragment.workAddress.address_id);
                }
            }

            // Dismisses any HUD still shown through the shared static reference before a new one
            // replaces it.
            if (MainActivity.kProgressHUD.isShowing()) {
                MainActivity.kProgressHUD.dismiss();
            }

            // The HUD is not cancellable, so the user waits until a response or a failure
            // dismisses it.
            MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .show();

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(),App.UPDATE_FAVORITE, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception exception) {
                    if (MainActivity.kProgressHUD.isShowing()) {
                        MainActivity.kProgressHUD.dismiss();
                    }
                    // Retries the same request with the same arguments, up to App.MAX_RETRIES
                    // times while the screen is open. Every attempt shows a new HUD.
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        updateFavoriteAddress(mainAddress, secondaryAddress, latitude, longitude);
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (MainActivity.kProgressHUD.isShowing()) {
                        MainActivity.kProgressHUD.dismiss();
                    }
                    try {
                        // A false status changes nothing and leaves the screen open.
                        Boolean status = response.getBoolean("status");
                        if (status){
                            JSONArray arrayFavorite = response.getJSONArray("data");
                            // Each entry named "home" replaces the saved home address and every
                            // other name goes to work. A later entry overwrites an earlier one of
                            // the same kind.
                            for (int i=0;i <arrayFavorite.length();i++) {
                                if (arrayFavorite.getJSONObject(i).getString("favorite_name").equals("home") == true){
                                    autoAddressFragment.homeAddress = new AddressModel(0,arrayFavorite.getJSONObject(i).getString("id"), R.mipmap.auto_home,AutoAddressFragment.FLAGSIZE_HOME,AddressModel.HOME_ADDRESS_TYPE,"Home",arrayFavorite.getJSONObject(i).getString("favorite_address"),arrayFavorite.getJSONObject(i).getDouble("lat"),arrayFavorite.getJSONObject(i).getDouble("lng"));
                                }else{
                                    autoAddressFragment.workAddress = new AddressModel(0,arrayFavorite.getJSONObject(i).getString("id"), R.mipmap.auto_work,AutoAddressFragment.FLAGSIZE_WORK,AddressModel.WORK_ADDRESS_TYPE,"Work",arrayFavorite.getJSONObject(i).getString("favorite_address"),arrayFavorite.getJSONObject(i).getDouble("lat"),arrayFavorite.getJSONObject(i).getDouble("lng"));
                                }
                            }
                            // Refreshes the other fragment's list with the new favorites before
                            // this screen is popped.
                            autoAddressFragment.initAddress();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response is retried the same way as a network failure and
                        // uses the same counter.
                        if (isAdded() && retries++ < App.MAX_RETRIES)
                            updateFavoriteAddress(mainAddress,secondaryAddress,latitude,longitude);
                    }
                }

            });

        } catch (JSONException e) {
            // Reached only if building params fails, in which case no request is sent.
            e.printStackTrace();
        }
    }

}
