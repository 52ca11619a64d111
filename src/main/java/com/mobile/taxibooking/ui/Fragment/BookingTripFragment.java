/*
 * Runs the trip-confirmation screen: it shows the pickup and destination, draws the driving route
 * between them on an embedded map, lets the rider page through the quoted vehicles, and places the
 * booking. Control runs from onCreateView (views, listeners, vehicle pages) to onStart, which asks
 * for the map. onMapReady then places the markers and starts a background route download; the
 * parsed route draws the line and loads the rider's cards, and that in turn starts the credit
 * lookup. Booking data lives in the App singleton, and the spinner is the static
 * MainActivity.kProgressHUD shared with other screens. Failed network calls are retried, drawing
 * on one shared retries counter capped by App.MAX_RETRIES.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.TripDetailActivity;
import com.mobile.taxibooking.ui.Model.PaymentModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;
import com.mobile.taxibooking.ui.Utility.DirectionsJSONParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingTripFragment extends Fragment implements OnMapReadyCallback {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Child map fragment created in onCreateView and added under R.id.mapView; onStart asks it for
     * the GoogleMap, so it must exist before the fragment starts.
     */
    SupportMapFragment mapView;
    /**
     * Stays null until the first onMapReady; that null check is what keeps map setup and the route
     * download from running again on later onStart calls.
     */
    private GoogleMap map;
    private Marker desMarker;
    private Marker picMarker;
    /**
     * The route line currently on the map; ParserTask removes it before drawing a new one, so a
     * retried download never leaves two lines.
     */
    private Polyline polylineFinal = null;
    /**
     * Camera update fitted to the route's bounds, built by ParserTask and reused by the
     * my-location button; it stays null until a route has been drawn, and the button does nothing
     * until then.
     */
    private CameraUpdate mapBound = null;

    @BindView(R.id.content) RelativeLayout content;
    @BindView(R.id.addressBarTop) LinearLayout addressBarTop;
    @BindView(R.id.addressBars) LinearLayout addressBars;
    @BindView(R.id.lblPickup) TextView lblPickup;
    @BindView(R.id.lblDestination) TextView lblDestination;
    @BindView(R.id.btnCalendar) ImageView btnCalendar;
    @BindView(R.id.btnMyLocation) ImageView btnMyLocation;

    //Vehicles
    @BindView(R.id.vFliper) ViewFlipper vFliper;
    /**
     * Index into App.bookingVehicleModels of the vehicle on screen; it must match the child the
     * ViewFlipper shows, because the fare, ETA, promo, credit and booking calls all read the model
     * at this index.
     */
    private int currentVehicleID = 0;
    @BindView(R.id.btnLast) FrameLayout btnLast;
    @BindView(R.id.btnNext) FrameLayout btnNext;
    @BindView(R.id.viewDriverTime) LinearLayout viewDriverTime;
    @BindView(R.id.lblMin) TextView lblMin;
    @BindView(R.id.lblTimeUnit) TextView lblTimeUnit;

    //Card Information
    @BindView(R.id.btnCard) LinearLayout btnCard;
    @BindView(R.id.imgCard) ImageView imgCard;
    @BindView(R.id.lblCard) TextView lblCard;
    @BindView(R.id.btnCredit) LinearLayout btnCredit;
    /**
     * Card used for booking; showCard treats card_id -1 as no card, which switches the main button
     * to opening the payment page instead of sending the booking.
     */
    private PaymentModel selectedCard = new PaymentModel();
    private boolean initMap = false;
    /**
     * Single retry budget shared by the card, credit, apply-credit, booking and route retries;
     * nothing shown here resets it, so after App.MAX_RETRIES failures in total, those paths stop
     * retrying.
     */
    private int retries = 0;

    //Flight
    @BindView(R.id.btnFlight) LinearLayout btnFlight;

    //Promo Code
    @BindView(R.id.btnPromo) LinearLayout btnPromo;
    /**
     * Public promo state read by showVehicle for the displayed price and by sendBooking; an empty
     * promo_code selects the request that subtracts discount_amount from the fare itself.
     */
    public String promo_code = "";
    public float discount_amount =  0;

    //Booking
    @BindView(R.id.btnBooking) TextView btnBooking;

    //Credit
    public String credit_id = "";
    public String credit_code = "";

    public BookingTripFragment() {}
    /**
     * Standard factory that stores the two strings in the argument bundle so they survive fragment
     * recreation; onCreate reads them back.
     */
    public static BookingTripFragment newInstance(String param1, String param2) {
        BookingTripFragment fragment = new BookingTripFragment();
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
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Binds the views first, because everything below, including init and showVehicle, touches
        // the bound fields.
        View rootView =  inflater.inflate(R.layout.fragment_booking_trip, container, false);
        ButterKnife.bind(this, rootView);
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));

        // The map fragment is added through the child fragment manager so its life follows this
        // fragment; commit is asynchronous, which is why the map is requested later in onStart
        // rather than here.
        mapView = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapView, mapView);
        fragmentTransaction.commit();

        // Labels start from the addresses held in the App singleton; the address picker opened by
        // these labels receives this fragment as backFragment.
        lblPickup.setText(App.getInstance().pickupAddress);
        lblDestination.setText(App.getInstance().destinationAddress);

        //Pickup address click
        lblPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address picker on top of this screen with the pickup marker icon; the
                // boolean tells it which end of the trip is being edited. add plus addToBackStack
                // keeps this fragment alive underneath, and commitAllowingStateLoss avoids an
                // exception if the click lands after the state was saved.
                AutoAddressFragment autoAddressFragment = AutoAddressFragment.newInstance(R.mipmap.dot_pick, true, AutoAddressFragment.BOOKING_FRAG_TYPE);
                autoAddressFragment.backFragment = BookingTripFragment.this;
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainContent, autoAddressFragment, "AutoAddressFragment").addToBackStack(null).commitAllowingStateLoss();
            }
        });

        //Destination address click
        lblDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoAddressFragment autoAddressFragment = AutoAddressFragment.newInstance(R.mipmap.dot_red, false, AutoAddressFragment.BOOKING_FRAG_TYPE);
                autoAddressFragment.backFragment = BookingTripFragment.this;
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainContent, autoAddressFragment, "AutoAddressFragment").addToBackStack(null).commitAllowingStateLoss();
            }
        });

        //The camera will be fitted to the route bounds
        btnMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-fits the camera to the last drawn route; before the first route or map there
                // is nothing to do.
                if (mapBound!=null && map!=null) map.moveCamera(mapBound);
            }
        });

        btnCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTime();
            }
        });

        init();
        showVehicle();
        return rootView;
    }

    /**
     * Hands date-and-time picking back to the DestinationFragment found by tag in the same
     * fragment manager, then pops this screen off the back stack; that fragment must still be
     * registered under the tag, or the cast result is null.
     */
    public void showDateTime(){
        DestinationFragment destinationFragment = (DestinationFragment)getFragmentManager().findFragmentByTag("DestinationFragment");
        destinationFragment.showDateTime();
        getFragmentManager().popBackStack();
    }

    /**
     * Same hand-back as showDateTime, asking DestinationFragment to recompute the position with
     * true before this screen is popped.
     */
    public void updatePosition(){
        DestinationFragment destinationFragment = (DestinationFragment)getFragmentManager().findFragmentByTag("DestinationFragment");
        destinationFragment.updatePosition(true);
        getFragmentManager().popBackStack();
    }

    /**
     * Sets the starting visibility of the option buttons and wires their clicks; the flight button
     * appears only when the pickup address contains "airport", ignoring case.
     */
    private void init(){
        // The card row stays hidden until getCardInformation finds a card, and the promo row stays
        // hidden until checkCreditInformation decides between the promo and credit rows.
        btnCard.setVisibility(View.INVISIBLE);
        btnPromo.setVisibility(View.GONE);

        //Flight Information
        if (App.getInstance().pickupAddress.toLowerCase().contains("airport")){
            btnFlight.setVisibility(View.VISIBLE);
            btnFlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFlightDetail();
                }
            });
        }else{
            btnFlight.setVisibility(View.GONE);
        }

        //Choose Card Type
        btnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentPage();
            }
        });

        //Credit Type
        btnCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCredit();
            }
        });

        //Promo Type
        btnPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPromo();
            }
        });

        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBooking();
            }
        });
    }

    /**
     * With no card on file the main button opens the payment page; otherwise it places the
     * booking.
     */
    private void onClickBooking(){
        if (selectedCard.card_id==-1){
            showPaymentPage();
        }else{
            sendBooking();
        }
    }

    private void showPromo(){
        // Passes the current vehicle's total with commas and spaces stripped, for example
        // "1,234.50" becomes "1234.50", so the promo screen can parse it as a number.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainContent,
                PromoFragment.newInstance(App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_total.replace(",","").replace(" ",""), ""),
                "PromoFragment").addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * The true flag and the current card id go to the payment screen, which may later call
     * showCard with the rider's choice.
     */
    private void showPaymentPage(){
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainContent,
                PaymentFragment.newInstance(true, selectedCard.card_id),
                "PaymentFragment").addToBackStack(null).commitAllowingStateLoss();
    }

    private void showFlightDetail(){
        // One flight screen at a time: a retried credit lookup asks for it again.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("FlightDetailFragment") != null) return;
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainContent, FlightDetailFragment.newInstance("",""), "FlightDetailFragment").addToBackStack(null).commitAllowingStateLoss();
    }

    private void showCredit(){
        // Opens the credits screen with the current vehicle's numeric total, stripped the same way
        // as for promos.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainContent,  CreditsFragment.newInstance(true, App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_total.replace(",","").replace(" ","")), "CreditsFragment").addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Converts the current vehicle's ETA from seconds to whole minutes by integer division;
     * missing or non-numeric data hides the ETA row through the catch.
     */
    private void updateEta(){
        try{
            // Example: "150" gives 2 and shows "2 mins", "90" gives 1 and "1 min", "45" gives 0
            // and hides the row.
            int eta_main = Integer.parseInt(App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_eta_seconds) / 60;
            lblMin.setText((eta_main + ""));
            if (eta_main < 1){
                viewDriverTime.setVisibility(View.GONE);
            }else{
                viewDriverTime.setVisibility(View.VISIBLE);
                if (eta_main>=2){
                    lblTimeUnit.setText("mins");
                }else{
                    lblTimeUnit.setText("min");
                }
            }
        }catch (Exception e){
            viewDriverTime.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the vehicle pager from App.bookingVehicleModels with discounted prices, then shows
     * the page at currentVehicleID again; it is public so it can be called again after the
     * discount changes.
     */
    public void showVehicle(){

        // With one vehicle the arrows are hidden and no click listeners are attached; with
        // several, both arrows wrap around.
        if (App.getInstance().bookingVehicleModels.size()==1){
            btnLast.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
            updateEta();
        }else{

            btnLast.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            btnLast.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentVehicleID--;
                    // Wraps from the first vehicle to the last, matching ViewFlipper's own wrap in
                    // showPrevious, so the index and the shown child stay in step.
                    if (currentVehicleID<0) currentVehicleID = App.getInstance().bookingVehicleModels.size() - 1;
                    vFliper.showPrevious();
                    updateEta();
                }
            });
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentVehicleID++;
                    // Wraps from the last vehicle back to 0, mirroring showNext's wrap.
                    if (currentVehicleID>=App.getInstance().bookingVehicleModels.size()) currentVehicleID = 0;
                    vFliper.showNext();
                    updateEta();
                }
            });
            //Eta
            updateEta();
        }

        // Clears old pages before adding one per vehicle, so repeated calls do not pile up
        // children.
        vFliper.removeAllViews();
        for (int i = 0; i< App.getInstance().bookingVehicleModels.size(); i++){
            LinearLayout vehicleItem = (LinearLayout)View.inflate(getContext(), R.layout.item_vehicle, null);
            App.getInstance().setRobotoLightFontForContainer(vehicleItem);
            ImageView imgVehicle = vehicleItem.findViewById(R.id.imgVehicle);
            // Expects the category to hold at least two space-separated words; the second word,
            // lower-cased, picks the icon. For example "Flit Class" becomes "class" and the
            // flit_class image. Any other word leaves the layout's default image.
            String type = App.getInstance().bookingVehicleModels.get(i).rate_flitways_category.split(" ")[1].toLowerCase();
            if (type.equals("start")){
                imgVehicle.setImageResource(R.mipmap.flit_start);
            }else if (type.equals("class")){
                imgVehicle.setImageResource(R.mipmap.flit_class);
            }else if (type.equals("extension")){
                imgVehicle.setImageResource(R.mipmap.flit_extension);
            }

            TextView lblType = vehicleItem.findViewById(R.id.lblType);
            lblType.setText(App.getInstance().bookingVehicleModels.get(i).rate_flitways_category.split(" ")[1]);

            //Price
            TextView lblNewPrice = vehicleItem.findViewById(R.id.lblNewPrice);
            TextView lblOrgPrice = vehicleItem.findViewById(R.id.lblOrgPrice);
            // Example: rate_total "1,234.50" with discount_amount 10 gives fare 1234.5 and new
            // price 1224.5; the struck original price is shown only when a discount is set.
            float fare_price = Float.parseFloat(App.getInstance().bookingVehicleModels.get(i).rate_total.replace(",","").replace(" ","") );
            float new_price = fare_price-discount_amount;
            if (discount_amount>0){
                lblOrgPrice.setVisibility(View.VISIBLE);
            }else{
                lblOrgPrice.setVisibility(View.GONE);
            }
            // Displayed price never goes below 1: a fare of 5 with a discount of 8 shows "$1".
            if (new_price<1) new_price = 1 ;
            // Formats to two decimals and drops an exact ".00", so 25 shows "$25" while 25.5 shows
            // "$25.50".
            lblNewPrice.setText(String.format("$%.2f", new_price).replace(".00",""));
            lblOrgPrice.setText(String.format("$%.2f", fare_price).replace(".00",""));

            //Passanger
            TextView lblUsers = vehicleItem.findViewById(R.id.lblUsers);
            lblUsers.setText(App.getInstance().bookingVehicleModels.get(i).rate_vehicle_max_passenger);
            vFliper.addView(vehicleItem);
        }

        if (currentVehicleID!=0);
        // Newly added pages start at child 0, so stepping forward currentVehicleID times puts the
        // flipper back on the selected vehicle.
        for (int i=0; i<currentVehicleID; i++){
            vFliper.showNext();
        }

        updateEta();

    }

    /**
     * Fetches the rider's saved cards, chooses one, then starts the credit lookup and refreshes
     * the card row; it is first called only after a route has been drawn.
     */
    private void getCardInformation(){
        // Reset first so that an empty or failed answer leaves a fresh PaymentModel in place
        // rather than a stale card.
        selectedCard = new PaymentModel();
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.GET_CARD, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
                    // Retries after 500 ms only while the fragment is still attached and the
                    // shared budget allows; the same pattern repeats in every web call below.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (isAdded() && retries++ < App.MAX_RETRIES)
                                getCardInformation();
                        }
                    }, 500);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    App.getInstance().closeErrorMessage();
                    ArrayList<PaymentModel> arrayPayment = new ArrayList<>();
                    try {
                        Boolean status = resultRoot.getBoolean("status");
                        if (status){
                            arrayPayment = new ArrayList<PaymentModel>();
                            JSONObject cardDatas = resultRoot.getJSONObject("data");
                            // Card data arrives as a JSON object keyed by id rather than an array,
                            // so each key's value is turned into a PaymentModel.
                            Iterator<String> iter = cardDatas.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                PaymentModel tmp = new PaymentModel(cardDatas.getJSONObject(key));
                                arrayPayment.add(tmp);
                            }
                        }else{
                            App.getInstance().showErrorMessage(getContext(), "Error", resultRoot.getString("error_code"), resultRoot.getString("error_description"), 0);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    // Default is the first card returned; the first one whose card_primary is "1"
                    // replaces it.
                    if (arrayPayment.size()>0){
                        selectedCard = arrayPayment.get(0);
                        for (int i= 0; i<arrayPayment.size(); i++){
                            if (arrayPayment.get(i).card_primary.toString().equals("1")){
                                selectedCard = arrayPayment.get(i);
                                break;
                            }
                        }
                    }

                    // Runs after the card answer even when no card was found or the JSON failed,
                    // so the promo or credit rows and the flight prompt are still set up.
                    checkCreditInformation();
                    showCard(selectedCard);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        getCardInformation();
                }
            }, 500);
        }
    }

    /**
     * Public entry used after a card is chosen; it sets the card row and the main button label
     * from selectedCard.
     */
    public void showCard(PaymentModel paymentModel){
        selectedCard = paymentModel;
        if (selectedCard.card_id==-1){
            btnCard.setVisibility(View.INVISIBLE);
            btnBooking.setText("Add Payment");
        }else{
            btnCard.setVisibility(View.VISIBLE);
            imgCard.setImageResource(selectedCard.getImageResource());
            lblCard.setText(selectedCard.getSecurityNumber());
            // The label reads "Request Flit" when no booking time was picked and "Book Flit" for a
            // scheduled ride, followed by the second word of the current vehicle's category, for
            // example "Book Flit Class".
            btnBooking.setText((App.getInstance().bookingTime.formattedDatetime.isEmpty()?"Request Flit ":"Book Flit ") + App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_flitways_category.split(" ")[1]);
        }
    }

    /**
     * Asks the server whether the rider has credits; a non-empty data array shows the credit row,
     * and every other result, including failures, shows the promo row. It also dismisses the
     * spinner that onMapReady opened.
     */
    private void checkCreditInformation(){
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            params.put("flitways_api_key",App.CREDIT_KEY);
            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.GET_CREDIT, params, false, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    // Dismisses the shared spinner before reporting the error, so a failed lookup
                    // does not leave the screen blocked.
                    if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
                    App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (isAdded() && retries++ < App.MAX_RETRIES)
                                checkCreditInformation();
                        }
                    }, 500);
                    showCreditButton(false);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    App.getInstance().closeErrorMessage();
                    if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
                    try {
                        Boolean status = resultRoot.getBoolean("status");
                        if (status){
                            JSONArray creditData = resultRoot.getJSONArray("data");
                            // Only the count matters here; the credit entries themselves are not
                            // kept by this screen.
                            if (creditData.length()>0){
                                showCreditButton(true);
                            }else{
                                showCreditButton(false);
                            }
                        }else{
                            showCreditButton(false);
                        }
                    }catch (JSONException e){
                        showCreditButton(false);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        checkCreditInformation();
                }
            }, 500);
            showCreditButton(false);
        }
    }

    /**
     * Promo and credit rows are mutually exclusive. For airport pickups it also opens the
     * flight-detail screen whenever the flight name, number or code is still empty;
     * showFlightDetail ignores repeat requests.
     */
    private void showCreditButton(Boolean haveCredit){
        if (haveCredit){
            btnPromo.setVisibility(View.GONE);
            btnCredit.setVisibility(View.VISIBLE);
        }else{
            btnPromo.setVisibility(View.VISIBLE);
            btnCredit.setVisibility(View.GONE);
        }

        if (App.getInstance().pickupAddress.toLowerCase().contains("airport")){
            if (App.getInstance().flightName.length()<1){
                showFlightDetail();
            }else if (App.getInstance().flightNumber.length()<1){
                showFlightDetail();
            }else if (App.getInstance().flightCode.length()<1){
                showFlightDetail();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Requested on every start; onMapReady's null guard makes the setup run only once.
        if (mapView != null) mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // First delivery only: sets up the map, drops the markers, shows the spinner and starts
        // the route download.
        if (map == null){
            map = googleMap;
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setTrafficEnabled(false);

            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes marker taps, so the map skips its default reaction
                    // such as centering on the marker or opening an info window.
                    return true;
                }
            });

            map.clear();
            // Pads the map so the route fits between the top and bottom overlays. Example: top bar
            // at y 0 with height 150 gives top padding 250; content height 1800 with the bottom
            // bars at y 1400 gives bottom padding 500.
            map.setPadding(100,(int)((addressBarTop.getY() + addressBarTop.getHeight()) + 100), 100, (int)((content.getHeight()-addressBars.getY()) + 100));
            picMarker = map.addMarker(new MarkerOptions()
                    .position(App.getInstance().pickupPos).icon(BitmapDescriptorFactory
                            .fromBitmap(getMarkerBitmapFromView(R.mipmap.picker_blue))).draggable(false));
            // Markers come from App.pickupPos and App.destinationPos, and getDirectionsUrl reads
            // their positions back, so they must exist before initRouter.
            desMarker = map.addMarker(new MarkerOptions()
                    .position(App.getInstance().destinationPos).icon(BitmapDescriptorFactory
                            .fromBitmap(getMarkerBitmapFromView(R.mipmap.picker_red))).draggable(true));

            if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
            // Replaces any spinner already showing with a new non-cancellable one that stays up
            // until the credit lookup finishes.
            MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2).show();
            initRouter();
        }
    }

    /**
     * Starts the two-stage route pipeline: DownloadTask fetches the directions JSON in the
     * background, then hands it to ParserTask.
     */
    private void initRouter(){
        String url = getDirectionsUrl();
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(url);
    }

    /**
     * Renders the item_marker layout with the given image into a bitmap for use as a marker icon.
     * The view is never attached to a window, so it is measured with UNSPECIFIED to take its
     * natural size and laid out by hand before drawing.
     */
    private Bitmap getMarkerBitmapFromView(int resId) {
        View customMarkerView =((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_marker, null);
        ImageView markerImageView = customMarkerView.findViewById(R.id.profile_image);
        markerImageView.setImageResource(resId);
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null) drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Builds a Google Directions API request from the two marker positions. Example: pickup
     * 40.0,-73.0 and destination 40.1,-73.2 give
     * "origin=40.0,-73.0&destination=40.1,-73.2&sensor=false".
     */
    private String getDirectionsUrl() {
        LatLng origin = picMarker.getPosition();
        LatLng dest = desMarker.getPosition();
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
        return url;
    }

    /**
     * Blocking GET that returns the whole response body, or "" if anything inside the try fails;
     * it must run off the main thread, which DownloadTask provides.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // Lines are joined without separators; this is harmless for JSON, which does not
            // depend on line breaks.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Fetches the directions in the background and passes the text to ParserTask on the main
     * thread; any error becomes "", which ParserTask then fails to parse and handles as no route.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String...url) {
            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
            }
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Parses the directions JSON off the main thread into routes, each a list of points as
     * "lat"/"lng" strings, then draws on the map in onPostExecute.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();
                // Any parse failure, including the empty text from a failed download, leaves
                // routes null.
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Removes the previous line first so that a redraw after a retry replaces it.
            if (polylineFinal!=null) polylineFinal.remove();
            PolylineOptions lineOptions = null;
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            // A failed download or parse yields no routes; fall through to the retry below
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    // A fresh PolylineOptions per route means only the last route is drawn, while
                    // the bounds builder collects the points of every route.
                    lineOptions = new PolylineOptions();
                    List<HashMap<String, String>> path = result.get(i);
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        // Every point widens the camera bounds, so the fitted view covers the
                        // whole path and not just its two ends.
                        boundsBuilder.include(position);
                        points.add(position);
                    }
                    lineOptions.addAll(points);
                    lineOptions.width(10);
                    lineOptions.color(Color.argb(255, 165, 224, 159));
                }
            }
            // A null lineOptions means no route was parsed, either from a null result or an empty
            // route list, and leads to the counted retry below.
            if (lineOptions != null) {
                polylineFinal = map.addPolyline(lineOptions);
                LatLngBounds latLngBounds = boundsBuilder.build();
                // Zero extra padding here because the map's own padding from onMapReady already
                // keeps the route clear of the overlays.
                mapBound = CameraUpdateFactory.newLatLngBounds(latLngBounds, 0);

                try {
                 // newLatLngBounds without a size throws if the map view has not been laid out
                 // yet; the catch then fetches the route again, and this path does not count
                 // against retries.
                 map.moveCamera(mapBound);
                }catch (Exception e){
                    initRouter();
                    return;
                }
                // Cards are loaded only after the route is on screen, so the booking controls
                // follow a successful route draw.
                getCardInformation();
            }else if (isAdded() && retries++ < App.MAX_RETRIES){
                // Route retries fire at once, with no delay, and stop when the shared budget is
                // used up or the fragment is detached.
                initRouter();
            }
        }
    }

    /**
     * Applies the chosen credit to the fare after a successful booking, then leaves for the
     * history screen. The JSON-error branch inside the response retries the call instead of
     * leaving.
     */
    private void applyCredit(){
        if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2).show();
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            params.put("flitways_api_key",App.CREDIT_KEY);
            params.put("passenger_credit_code_id",credit_id);
            // Sends the current vehicle's undiscounted total with commas and spaces stripped, the
            // same value given to the credits screen.
            params.put("fare_amount",App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_total.replace(",","").replace(" ",""));
            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.APPLY_CREDIT, params, false, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception e) {
                    if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
                    App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (isAdded() && retries++ < App.MAX_RETRIES)
                                applyCredit();
                        }
                    }, 500);
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    App.getInstance().closeErrorMessage();
                    if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
                    try {
                        Boolean status = resultRoot.getBoolean("status");
                        if (status){
                            // Reading the code only checks that it is present; if it is missing,
                            // getString throws and the catch retries applyCredit.
                            resultRoot.getString("passenger_credit_code");
                        }else{
                            App.getInstance().showErrorMessage(getContext(), "Error", resultRoot.getString("code"), resultRoot.getString("msg"), 0);
                        }
                        // Reached both when the credit is applied and when the server refuses it,
                        // so a refused credit still ends on the history screen after the error
                        // message.
                        showHistory();
                    }catch (JSONException e){
                        e.printStackTrace();
                        App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (isAdded() && retries++ < App.MAX_RETRIES)
                                    applyCredit();
                            }
                        }, 500);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
            App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (isAdded() && retries++ < App.MAX_RETRIES)
                        applyCredit();
                }
            }, 500);
        }
    }

    /**
     * Pops every entry off this fragment manager's back stack, inclusive, then asks the host to
     * show history; the host must be MainActivity for the cast to succeed.
     */
    private void showHistory(){
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        MainActivity mainActivity = (MainActivity)getActivity();
        mainActivity.showHistory();
    }

    /**
     * Checks flight details, builds the booking form from the App singleton, the chosen vehicle
     * and the chosen card, and posts it. On success it opens the trip details and then either
     * applies the credit or goes to history.
     */
    private void sendBooking(){
        //Check the flight information
        if (App.getInstance().pickupAddress.toLowerCase().contains("airport")){
            // For airport pickups each of flight name, number and code must be non-empty; the
            // first missing one stops the booking with a message.
            if (App.getInstance().flightName.length()<1){
                App.getInstance().showErrorMessage(getContext(), "Error", "", "Please enter flight information.", 0);
                return;
            }else if (App.getInstance().flightNumber.length()<1){
                App.getInstance().showErrorMessage(getContext(), "Error", "", "Please enter flight information.", 0);
                return;
            }else if (App.getInstance().flightCode.length()<1){
                App.getInstance().showErrorMessage(getContext(), "Error", "", "Please enter flight information.", 0);
                return;
            }
        }

        // Shows a labelled spinner for the request; every response and failure path below
        // dismisses it.
        if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2).setLabel("Sending Request").show();

        // The device's Settings.Secure ANDROID_ID is sent as device_id.
        String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        RequestBody formBody =null;
        // Fare starts from the current vehicle's total with commas and spaces stripped, for
        // example "1,234.50" becomes 1234.5.
        float fare_price = Float.parseFloat(App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_total.replace(",","").replace(" ",""));
        float new_price = fare_price-discount_amount;

        // Without a promo code the discount is taken off the fare here. With a promo code the full
        // fare is sent, together with promo_code and discount_amount as separate fields. Example:
        // fare 30 and discount 5 send fare "25.0" in the first case, and fare "30.0" plus
        // discount_amount "5.0" in the second.
        if (promo_code.isEmpty()){
            //Price
            new_price = fare_price-discount_amount;
            // Same floor of 1 as the displayed price, so the fare sent matches what showVehicle
            // displays in this case.
            if (new_price<1) new_price = 1 ;

            formBody = new FormBody.Builder()
                    .add("key", App.BOOKING_KEY)
                    .add("pickup_address",App.getInstance().pickupAddress)
                    .add("destination_address",App.getInstance().destinationAddress)
                    .add("pickup_time",App.getInstance().bookingTime.getStringAsYYYY_MM_DD_HH_MM_SS())
                    .add("asap",(App.getInstance().bookingTime.formattedDatetime.isEmpty()?"1":"0"))
                    .add("miles" , App.getInstance().bookingVehicleMainData.miles)
                    .add("estimate_travel_time",App.getInstance().bookingVehicleMainData.estimate_travel_time)
                    .add("lat_from",App.getInstance().pickupPos.latitude + "")
                    .add("long_from",App.getInstance().pickupPos.longitude + "")
                    .add("lat_to",App.getInstance().destinationPos.latitude + "")
                    .add("long_to",App.getInstance().destinationPos.longitude + "")
                    .add("is_pickup_airport",(App.getInstance().pickupAddress.toLowerCase().contains("airport")?"1":"0"))
                    .add("no_of_passengers","1")
                    .add("flight_code",App.getInstance().flightCode)
                    .add("flight_info",App.getInstance().flightNumber)
                    .add("airport_fee",App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_airport_fee)
                    .add("fare",new_price + "")
                    .add("vehicle_fleet_id",App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_vehicle_id)
                    .add("user_id",App.getInstance().userModel.user_id  + "")
                    .add("device_id",android_id)
                    .add("passenger_name",App.getInstance().userModel.first_name)
                    .add("passenger_area_code",App.getInstance().userModel.country_code)
                    .add("passenger_phone",App.getInstance().userModel.phone)
                    .add("passenger_email",App.getInstance().userModel.email)
                    .add("card_type",selectedCard.card_type)
                    .add("card_number",selectedCard.card_number)
                    .add("card_name",selectedCard.card_name)
                    .add("exp_date", App.changeToMMYYYY(selectedCard.card_exp))
                    .add("card_cvv",selectedCard.card_cvv)
                    .add("card_zip_code", selectedCard.card_zip_code)
                    .add("tip_percent","0")
                    .add("tip_val","0")
                    .add("save_card","0")
                    .add("passenger_allow_track_flight",(App.getInstance().flightAccept?"1":"0"))
                    .add("is_mobile","1")
                    .add("ip_address",getLocalIpAddress())
                    .add("credit_code",credit_code)
                    .add("additional_info","")
                    .add("password","")
                    .add("request_id",App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_request_id)
                    .add("allow_passenger_alerts","1")
                    .build();
        }else{
            //Price
            new_price = fare_price;
            // The floor applies to the undiscounted fare here, since the promo discount travels in
            // its own field.
            if (new_price<1) new_price = 1 ;

            formBody = new FormBody.Builder()
                    .add("key", App.BOOKING_KEY)
                    .add("pickup_address",App.getInstance().pickupAddress)
                    .add("destination_address",App.getInstance().destinationAddress)
                    .add("pickup_time",App.getInstance().bookingTime.getStringAsYYYY_MM_DD_HH_MM_SS())
                    .add("asap",(App.getInstance().bookingTime.formattedDatetime.isEmpty()?"1":"0"))
                    .add("miles" , App.getInstance().bookingVehicleMainData.miles)
                    .add("estimate_travel_time",App.getInstance().bookingVehicleMainData.estimate_travel_time)
                    .add("lat_from",App.getInstance().pickupPos.latitude + "")
                    .add("long_from",App.getInstance().pickupPos.longitude + "")
                    .add("lat_to",App.getInstance().destinationPos.latitude + "")
                    .add("long_to",App.getInstance().destinationPos.longitude + "")
                    .add("is_pickup_airport",(App.getInstance().pickupAddress.toLowerCase().contains("airport")?"1":"0"))
                    .add("no_of_passengers","1")
                    .add("flight_code",App.getInstance().flightCode)
                    .add("flight_info",App.getInstance().flightNumber)
                    .add("airport_fee",App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_airport_fee)
                    .add("fare",new_price + "")
                    .add("vehicle_fleet_id",App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_vehicle_id)
                    .add("user_id",App.getInstance().userModel.user_id  + "")
                    .add("device_id",android_id)
                    .add("passenger_name",App.getInstance().userModel.first_name)
                    .add("passenger_area_code",App.getInstance().userModel.country_code)
                    .add("passenger_phone",App.getInstance().userModel.phone)
                    .add("passenger_email",App.getInstance().userModel.email)
                    .add("card_type",selectedCard.card_type)
                    .add("card_number",selectedCard.card_number)
                    .add("card_name",selectedCard.card_name)
                    .add("exp_date", App.changeToMMYYYY(selectedCard.card_exp))
                    .add("card_cvv",selectedCard.card_cvv)
                    .add("card_zip_code", selectedCard.card_zip_code)
                    .add("tip_percent","0")
                    .add("tip_val","0")
                    .add("save_card","0")
                    .add("passenger_allow_track_flight",(App.getInstance().flightAccept?"1":"0"))
                    .add("is_mobile","1")
                    .add("ip_address",getLocalIpAddress())
                    .add("credit_code",credit_code)
                    .add("additional_info","")
                    .add("password","")
                    .add("request_id",App.getInstance().bookingVehicleModels.get(currentVehicleID).rate_request_id)
                    .add("allow_passenger_alerts","1")

                    .add("promo_code",promo_code)
                    .add("discount_amount",discount_amount + "")
                    .build();
            }

        // Both form variants go to the same endpoint; a transport failure retries the whole
        // sendBooking after 500 ms, rebuilding the form and showing the spinner again.
        WebService.getInstance().callApiByRequestBody(getActivity(), "api/booking_placement_request", formBody, false, new WebService.WebServiceCallback() {
            @Override
            public void onFailure(Exception e) {
                if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
                App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (isAdded() && retries++ < App.MAX_RETRIES)
                            sendBooking();
                    }
                }, 500);
            }

            @Override
            public void onResponse(JSONObject resultRoot) {
                App.getInstance().closeErrorMessage();
                if (MainActivity.kProgressHUD.isShowing()) MainActivity.kProgressHUD.dismiss();
                try {
                    Boolean status = resultRoot.getBoolean("status");
                    if (status){
                        // Clearing the selected history entry before opening TripDetailActivity
                        // marks the new booking, not an old trip, as the one to show.
                        App.getInstance().selectedHistory = null;
                        startActivity(new Intent(BookingTripFragment.this.getActivity(), TripDetailActivity.class));
                        // The trip is booked whether or not the answer names its voucher.
                        App.getInstance().selectedVoucherNo = resultRoot.optString("voucher_no");
                        // With no credit chosen the flow ends on the history screen; otherwise
                        // applyCredit runs first and reaches history when it finishes.
                        if (credit_id.isEmpty()){
                            showHistory();
                        }else{
                            applyCredit();
                        }

                    }else{
                        // A refused booking only reports the server's code and message; it is not
                        // retried, so the rider stays on this screen to change the options.
                        App.getInstance().showErrorMessage(getContext(), "Error", resultRoot.getString("code"), resultRoot.getString("message"), 0);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                    App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (isAdded() && retries++ < App.MAX_RETRIES)
                                sendBooking();
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Returns a string for the first non-loopback address found while walking the network
     * interfaces in enumeration order, or "" when there is none or the enumeration fails; it is
     * sent as ip_address.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // The address object's hashCode is what Formatter.formatIpAddress formats
                        // here.
                        int ipAddress = inetAddress.hashCode();
                        return Formatter.formatIpAddress(ipAddress);
                    }
                }
            }
        } catch (SocketException ex) {}
        return "";
    }
}
