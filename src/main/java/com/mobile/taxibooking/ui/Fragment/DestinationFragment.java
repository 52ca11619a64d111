/*
 * Runs the trip-planning map screen. It reads the pickup and destination from the App singleton
 * and writes changes back to it, draws them as markers, joins them with a route from the Google
 * Directions web service, and prices the trip through the booking search API. onStart asks for the
 * map, and the first onMapReady installs listeners, places the markers through updatePosition and
 * starts a nearby-driver poll that re-arms itself every 10 seconds. Route data moves from
 * DownloadTask (download) to ParserTask (parse, then draw on the UI thread), and the draw can go
 * on to getRateAndRequest. MainActivity.kProgressHUD is one shared spinner that each stage
 * replaces or dismisses.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.mobile.taxibooking.ui.Model.BookingTimeModel;
import com.mobile.taxibooking.ui.Model.BookingVehicleMainData;
import com.mobile.taxibooking.ui.Model.BookingVehicleModel;
import com.mobile.taxibooking.ui.Model.DriverModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;
import com.mobile.taxibooking.ui.Utility.DirectionsJSONParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the child map fragment hands its GoogleMap to onMapReady once
 * the map has loaded.
 */
public class DestinationFragment extends Fragment  implements OnMapReadyCallback {
    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @BindView(R.id.content)
    RelativeLayout content;
    @BindView(R.id.addressBars) LinearLayout addressBars;
    @BindView(R.id.lblPickup) TextView lblPickup;
    @BindView(R.id.lblDestination) TextView lblDestination;
    @BindView(R.id.viewDriverTime) LinearLayout viewDriverTime;
    @BindView(R.id.lblMin) TextView lblMin;
    @BindView(R.id.lblTimeUnit) TextView lblTimeUnit;
    @BindView(R.id.btnMyLocation) ImageView btnMyLocation;

    @BindView(R.id.viewDate) FrameLayout viewDate;
    @BindView(R.id.btnDate) TextView btnDate;
    @BindView(R.id.btnTime) TextView btnTime;
    @BindView(R.id.viewButton) LinearLayout viewButton;
    @BindView(R.id.btnNow) TextView btnNow;
    @BindView(R.id.btnLater) TextView btnLater;

    SupportMapFragment mapView;
    /**
     * Assigned only by the first onMapReady. updatePosition, updateDrivers, the my-location click
     * and the route drawing all use it without a null check, so they must run only after the map
     * is ready.
     */
    private GoogleMap map;

    private String mParam1;
    private String mParam2;

    /**
     * The route line now on the map. ParserTask removes it before each new draw, so at most one
     * route line stays visible.
     */
    private Polyline polylineFinal = null;
    /**
     * Camera update that fits the last drawn route. While it is null, the my-location button falls
     * back to the pickup at zoom 14.
     */
    private CameraUpdate mapBound = null;
    private Marker picMarker;
    private Marker desMarker;

    /**
     * Nearby drivers from the latest poll. Each response or failure replaces the list, and
     * showDrivers reads only its first entry.
     */
    private ArrayList<DriverModel> driverModels = new ArrayList<>();
    /**
     * One counter shared by the route-download retries and the rate-request retries. Both compare
     * it with App.MAX_RETRIES before incrementing, so together they make at most that many extra
     * attempts.
     */
    private int retries = 0;

    private boolean initMap = false;
    /**
     * When true, a finished route draw goes straight on to getRateAndRequest. updatePosition sets
     * it from its argument, a marker drag clears it, and ParserTask clears it after using it.
     */
    private Boolean is_auto_send = false;

    public DestinationFragment() {
        // Required empty public constructor
    }
    /**
     * The arguments travel in a Bundle rather than constructor fields, so they are still there
     * when the system recreates the fragment through the empty constructor.
     */
    public static DestinationFragment newInstance(String param1, String param2) {
        DestinationFragment fragment = new DestinationFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_destination, container, false);
        // Binds the @BindView fields to rootView. It must run before the listeners below use
        // btnNow, btnDate and the other views.
        ButterKnife.bind(this, rootView);
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));

        //1. Google Map setting
        mapView = SupportMapFragment.newInstance();
        // Adds the map as a child fragment. The map itself is requested in onStart, because the
        // child fragment has no map until it is attached.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapView, mapView);
        fragmentTransaction.commit();

        btnNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty pickup, empty destination, then identical address
                // text. The rate request is sent only when all three pass, and showDateTime
                // repeats the same checks.
                if (App.getInstance().pickupAddress.isEmpty()) {
                    App.getInstance().showErrorMessage(getContext(), "Error", "", "Please enter a Pick Up Address", 0);
                }
                else if (App.getInstance().destinationAddress.isEmpty()) {
                    App.getInstance().showErrorMessage(getContext(), "Error", "", "Please enter a Destination Address", 0);
                }
                else if (App.getInstance().pickupAddress.equals(App.getInstance().destinationAddress)) {
                    App.getInstance().showErrorMessage(getContext(), "Error", "", "Please enter your different Address", 0);
                }
                else {
                    getRateAndRequest();
                }
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTime();
            }
        });
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTime();
            }
        });
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateTime();
            }
        });

        rootView.findViewById(R.id.btnMyLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings the camera back to the whole route once one is drawn, or to the pickup at
                // zoom 14 before that.
                if (mapBound == null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(App.getInstance().pickupPos, 14));
                }
                else {
                    map.moveCamera(mapBound);
                }
            }
        });

        lblPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address search above mainContent and adds it to the back stack, so
                // Back returns here. The boolean is true for the pickup label and false for the
                // destination label. commitAllowingStateLoss lets the commit go through even after
                // the activity has saved its state.
                AutoAddressFragment autoAddressFragment = AutoAddressFragment.newInstance(R.mipmap.dot_pick, true, AutoAddressFragment.DEST_FRAG_TYPE);
                autoAddressFragment.backFragment = DestinationFragment.this;
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainContent, autoAddressFragment, "AutoAddressFragment").addToBackStack(null).commitAllowingStateLoss();
            }
        });
        lblDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoAddressFragment autoAddressFragment = AutoAddressFragment.newInstance(R.mipmap.dot_red, false, AutoAddressFragment.DEST_FRAG_TYPE);
                autoAddressFragment.backFragment = DestinationFragment.this;
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainContent, autoAddressFragment, "AutoAddressFragment").addToBackStack(null).commitAllowingStateLoss();
            }
        });

        return rootView;
    }
    // Select Date and Time;
    public void showDateTime () {
        // Validates the addresses, then chains a date picker, a time picker, storing the booking
        // time, and the rate request. The pickers start at the previously chosen booking time if
        // there is one, otherwise at the current time.
        if (App.getInstance().pickupAddress.isEmpty()) {
            App.getInstance().showErrorMessage(getContext(), "Error", "", "Please enter a Pick Up Address", 0);
        }
        else if (App.getInstance().destinationAddress.isEmpty()) {
            App.getInstance().showErrorMessage(getContext(), "Error", "", "Please enter a Destination Address", 0);
        }
        else if (App.getInstance().pickupAddress.equals(App.getInstance().destinationAddress)) {
            App.getInstance().showErrorMessage(getContext(), "Error", "", "Please enter your different Address", 0);
        }
        else {
            final Calendar setTime = Calendar.getInstance();
            // An empty formattedDatetime means no time has been chosen yet. getRateAndRequest uses
            // the same test to send asap=1.
            if(!App.getInstance().bookingTime.formattedDatetime.isEmpty()) {
                setTime.set(App.getInstance().bookingTime.year, App.getInstance().bookingTime.monthOfYear, App.getInstance().bookingTime.dayOfMonth, App.getInstance().bookingTime.hourOfDay, App.getInstance().bookingTime.minute);
            }
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, final int year, final int monthOfYear, final int dayOfMonth) {
                            // The time picker opens only after a date is picked. year, monthOfYear
                            // and dayOfMonth are captured as finals so the time callback can build
                            // the full booking time. The false argument selects the 12-hour clock.
                            TimePickerDialog tdp = TimePickerDialog.newInstance(
                                    new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                            // monthOfYear is stored exactly as the picker gives
                                            // it, and showDateTime passes it back to Calendar.set
                                            // in the same form, so a chosen date round-trips into
                                            // the next picker.
                                            App.getInstance().bookingTime = new BookingTimeModel(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                                            btnDate.setText(App.getInstance().bookingTime.getDate());
                                            btnTime.setText(App.getInstance().bookingTime.getTime());

                                            // After a time is picked, the Now/Later buttons give
                                            // way to the date and time labels, which reopen the
                                            // pickers when tapped.
                                            viewButton.setVisibility(View.GONE);
                                            viewDate.setVisibility(View.VISIBLE);

                                            getRateAndRequest();
                                        }
                                    },
                                    setTime.get(Calendar.HOUR_OF_DAY),
                                    setTime.get(Calendar.MINUTE),
                                    false
                            );
                            // Hours step by 1 and minutes by 5, so only minutes such as 0, 5, … 55
                            // can be picked.
                            tdp.setTimeInterval(1, 5);

                            tdp.setAccentColor(getResources().getColor(R.color.mainGreenColor));
                            tdp.show(getActivity().getFragmentManager(), "TimePickerDialog");
                        }
                    },
                    setTime.get(Calendar.YEAR),
                    setTime.get(Calendar.MONTH),
                    setTime.get(Calendar.DAY_OF_MONTH)
            );
            // Days before today are disabled. The time of day itself is not limited, so an earlier
            // hour on today's date can still be chosen.
            dpd.setMinDate(Calendar.getInstance());
            dpd.setAccentColor(getResources().getColor(R.color.mainGreenColor));
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    }

    //Google Map Delegate.
    @Override
    public void onStart() {
        super.onStart();
        if(mapView != null)
        {
            // onStart can run many times, and each call requests the map again. The null check in
            // onMapReady keeps the setup to a single run.
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only the first delivery sets up the map. Later deliveries only set initMap.
        if (map == null) {
            map = googleMap;
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setTrafficEnabled(false);
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes the tap, so the map shows no info window and does
                    // not move its camera to the marker.
                    return true;
                }
            });
            map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {}

                @Override
                public void onMarkerDrag(Marker marker) {}

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    // Only the destination marker is draggable. Its new position is
                    // reverse-geocoded into the destination label, and the route is fetched again
                    // with is_auto_send false, so a drag redraws the route without requesting
                    // rates. getDirectionsUrl reads the dragged marker's position.
                    App.getInstance().destinationPos = marker.getPosition();

                    getAddressFromLocation(App.getInstance().destinationPos.latitude, App.getInstance().destinationPos.longitude, false);

                    is_auto_send = false;
                    String url = getDirectionsUrl();
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.execute(url);
                }
            });

            // updatePosition runs first. When there is no destination it has already moved the
            // camera to the pickup, which is the point updateDrivers sends.
            updatePosition(false);
            updateDrivers();
        }
        initMap = true;
    }
    //--------------------------------------//Google Map Delegate
    public void updatePosition(Boolean _is_send) {
        // Callers pass true to have the route draw end in a rate request. map.clear removes every
        // marker and line, so both markers are added again below.
        is_auto_send = _is_send;
        map.clear();

        //1. Update Pick Up Address
        updatePickupAddress(App.getInstance().pickupAddress);
        // The pickup marker is fixed. Only the destination marker can be dragged.
        picMarker = map.addMarker(new MarkerOptions().position(App.getInstance().pickupPos).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.mipmap.picker_blue))).draggable(false));
        // With no pickup text, the position is reverse-geocoded, and the answer fills the label
        // later through updatePickupAddress.
        if (App.getInstance().pickupAddress.equals("")) {
            getAddressFromLocation(App.getInstance().pickupPos.latitude, App.getInstance().pickupPos.longitude, true);
        }
        //2. Update Destination
        updateDestination(App.getInstance().destinationAddress);
        // A null destinationPos means no destination has been chosen. Only the pickup is then
        // shown, at zoom 14, and both bottom bars are hidden.
        if (App.getInstance().destinationPos != null) {
            // Shows the Now/Later buttons when no booking time is set, and the date and time
            // labels when one is.
            if (App.getInstance().bookingTime.formattedDatetime.equals("")) {
                viewButton.setVisibility(View.VISIBLE);
                viewDate.setVisibility(View.GONE);
            }
            else {
                viewButton.setVisibility(View.GONE);
                viewDate.setVisibility(View.VISIBLE);
            }

            //1. Marker
            desMarker = map.addMarker(new MarkerOptions().position(App.getInstance().destinationPos).icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.mipmap.picker_red))).draggable(true));
            if (App.getInstance().destinationAddress.equals("")){
                getAddressFromLocation(App.getInstance().destinationPos.latitude, App.getInstance().destinationPos.longitude, false);
            }
            //2. DrawLine
            String url = getDirectionsUrl();
            // getDirectionsUrl reads both markers, which were added just above. The route is then
            // drawn asynchronously by DownloadTask and ParserTask.
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(url);
        }
        else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(App.getInstance().pickupPos, 14));

            viewButton.setVisibility(View.GONE);
            viewDate.setVisibility(View.GONE);
        }
    }
    /**
     * Renders the item_marker layout with the given image into a Bitmap for a map marker icon. The
     * view is never attached to a window, so it is measured and laid out by hand before it is
     * drawn.
     */
    private Bitmap getMarkerBitmapFromView(int resId) {
        //1. Custom View
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customMarkerView = inflater.inflate(R.layout.item_marker, null);

        //2. Resource
        ImageView markerImageView = customMarkerView.findViewById(R.id.profile_image);
        markerImageView.setImageResource(resId);

        //3. Measure
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED lets the view take its natural size, and laying it out at
        // that size gives the bitmap its width and height.
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(),customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();

        //4. Make it Bitmap
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The background is painted first, then the view on top of it, both onto the same
        // ARGB_8888 bitmap.
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);

        return returnedBitmap;
    }

    //Get address from latlng
    public void getAddressFromLocation(double latitude, double longitude, final boolean is_pickup) {
        // is_pickup decides which label receives the answer. A failed lookup resets that label to
        // its placeholder text.
        WebService.getInstance().getAddressFromLocation(getActivity(), latitude, longitude, new WebService.WebServiceStringCallback() {
            @Override
            public void onFailure(Exception e) {
                // An answer that comes after the screen was closed is dropped.
                if (!isAdded()) return;
                if (is_pickup) { updatePickupAddress(""); }
                else { updateDestination(""); }
            }

            @Override
            public void onResponse(String str_data) {
                if (!isAdded()) return;
                if (is_pickup) { updatePickupAddress(str_data); }
                else { updateDestination(str_data); }
            }
        });
    }
    /**
     * Also stores the address in App.pickupAddress, which the booking checks and the rate request
     * read. An empty address shows grey placeholder text and clears the flight fields, with
     * flightAccept set back to true.
     */
    private void updatePickupAddress(String strAddress) {
        App.getInstance().pickupAddress = strAddress;
        // Compared with equals(""), so a null strAddress would throw here. Both callers pass a
        // non-null string.
        if (strAddress.equals("")) {
            lblPickup.setText("Enter Pick Up");
            lblPickup.setTextColor(getResources().getColor(R.color.mainLightGrayColor));

            App.getInstance().flightCode = "";
            App.getInstance().flightName = "";
            App.getInstance().flightNumber = "";
            App.getInstance().flightAccept = true;
        }
        else {
            lblPickup.setText(strAddress);
            lblPickup.setTextColor(getResources().getColor(R.color.mainTextColor));
        }
    }
    /**
     * Same as updatePickupAddress for the destination, without the flight fields. The stored text
     * is what the validation checks and the rate request sends.
     */
    private void updateDestination(String strAddress) {
        App.getInstance().destinationAddress = strAddress;
        if (strAddress.equals("")) {
            lblDestination.setText("Enter Destination");
            lblDestination.setTextColor(getResources().getColor(R.color.mainLightGrayColor));
        }
        else {
            lblDestination.setText(strAddress);
            lblDestination.setTextColor(getResources().getColor(R.color.mainTextColor));
        }
    }
    //Drivers
    private void updateDrivers() {
        // A request is sent only while the activity exists, mainContent is visible and the
        // fragment in mainContent is a DestinationFragment. In the other visible cases showDrivers
        // still reschedules the poll. Once the activity is gone, nothing is scheduled, and the
        // poll stops.
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            if (activity.mainContent.getVisibility() == View.VISIBLE) {
                // findFragmentById gives the fragment most recently added to mainContent. While
                // the address search or BookingTripFragment sits on top, it is not this class, and
                // the request is skipped.
                Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainContent);
                if (f instanceof  DestinationFragment) {
                    JSONObject params = new JSONObject();
                    try {
                        // Drivers are searched around the map's camera centre, not around the
                        // pickup position.
                        params.put("lat", map.getCameraPosition().target.latitude);
                        params.put("lng", map.getCameraPosition().target.longitude);

                        WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.UPDATE_DRIVER, params, false, new WebService.WebServiceCallback() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failed poll empties the list, which hides the ETA, and
                                // showDrivers still schedules the next poll.
                                driverModels = new ArrayList<>();
                                showDrivers();
                            }

                            @Override
                            public void onResponse(JSONObject resultRoot) {
                                driverModels = new ArrayList<>();
                                try {
                                    Boolean status = resultRoot.getBoolean("status");
                                    if (status) {
                                        // When status is false, the list stays empty and the ETA
                                        // is hidden.
                                        JSONArray driverData = resultRoot.getJSONArray("data");
                                        for (int i = 0; i < driverData.length(); i++) {
                                            driverModels.add(new DriverModel(driverData.getJSONObject(i)));
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed entry stops the loop. Drivers parsed before it
                                    // stay in the list.
                                    e.printStackTrace();
                                }
                                showDrivers();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Another screen is on top: no request, but the poll goes on for when it
                    // closes.
                    showDrivers();
                }
            } else {
                showDrivers();
            }
        }
    }
    /**
     * Shows the first driver's ETA in whole minutes, then schedules the next poll. For example, 59
     * s gives 0 and the ETA is hidden, 95 s gives "1 min", and 150 s gives "2 mins".
     */
    private void showDrivers() {
        if (driverModels.size() > 0) {
            // Integer division truncates, so 119 seconds still shows as 1.
            int eta_main = driverModels.get(0).eta_seconds / 60;
            lblMin.setText(eta_main + "");
            if (eta_main < 1) {
                viewDriverTime.setVisibility(View.GONE);
            } else {
                viewDriverTime.setVisibility(View.VISIBLE);
                if (eta_main >= 2) {
                    lblTimeUnit.setText("mins");
                } else {
                    lblTimeUnit.setText("min");
                }
            }
        } else {
            viewDriverTime.setVisibility(View.GONE);
        }

        //5. Timing 10 sec
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler runs this on the thread that created it. An exception from
                // updateDrivers is caught here, and no further poll is then scheduled.
                try {
                    updateDrivers();
                } catch (Exception e) {

                }
            }
        }, 10000);
    }
    //--------------//Drivers

    //Draw Line
    private String getDirectionsUrl() {
        // Side effect: replaces the shared static progress HUD with a new spinner. The HUD is
        // dismissed after the route is parsed. Needs both picMarker and desMarker, so
        // updatePosition must have added them.
        if (MainActivity.kProgressHUD.isShowing()) { MainActivity.kProgressHUD.dismiss(); }
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        // Origin of route
        LatLng origin = picMarker.getPosition();
        // Reads the marker positions rather than the App fields. After a drag they are the same,
        // because onMarkerDragEnd copies the position into App.destinationPos.
        LatLng dest = desMarker.getPosition();

        // Coordinates use Java's decimal toString, which always writes '.'. For example, 40.5 and
        // -73.25 give "origin=40.5,-73.25".
        String str_origin = "origin="+origin.latitude+","+origin.longitude;
        String str_dest = "destination="+dest.latitude+","+dest.longitude;        // Destination of route
        String sensor = "sensor=false";

        // For example, "origin=1.5,2.5&destination=3.0,4.0&sensor=false", appended after the json
        // output path.
        String parameters = str_origin+"&"+str_dest+"&"+sensor;
        String output = "json";        // Output format

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }
    /**
     * Reads the whole response body with a blocking connection and must run off the UI thread. If
     * the try fails, data stays "". DownloadTask also turns any exception thrown here into "", so
     * a network failure reaches ParserTask as an empty string.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();            // Creating an http connection to communicate with url
            urlConnection.connect();            // Connecting to url
            iStream = urlConnection.getInputStream();            // Reading data from url
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while( ( line = br.readLine()) != null){
                sb.append(line);
            }
            // Lines are joined without separators. This is harmless for JSON, which ignores line
            // breaks between tokens.
            data = sb.toString();
            br.close();

        } catch(Exception e){
            ;        }
        finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }
    /**
     * Downloads the directions JSON on a background thread and hands the text to a new ParserTask
     * on the UI thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            // For storing data from web service
            String data = "";
            // url[0] is the only argument ever passed, built by getDirectionsUrl.
            try{
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                if (MainActivity.kProgressHUD.isShowing()) { MainActivity.kProgressHUD.dismiss(); }
            }
            return data;
        }
        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            // The result is passed on even when it is empty, so ParserTask always runs and is what
            // closes the spinner.
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }
    /**
     * Parses the directions JSON in the background, then on the UI thread draws the route, fits
     * the camera to it and decides whether to request rates or retry.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            // routes stays null when the body is not valid JSON, for example the "" returned after
            // a failed download. onPostExecute then only closes the spinner.
            List<List<HashMap<String, String>>> routes = null;
            try {
                jObject = new JSONObject(jsonData[0]);
                // The parser's result holds one list per route, and each point is a map whose
                // "lat" and "lng" values are number strings, as read in onPostExecute.
                DirectionsJSONParser parser = new DirectionsJSONParser();
                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();            }
            return routes;
        }
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // The old route is removed before parsing results are checked, so a failed fetch
            // leaves no route on the map.
            if (polylineFinal != null) { polylineFinal.remove(); }
            PolylineOptions lineOptions = null;
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            // Traversing through all the routes
            if (result != null) {
                // Every route's points widen the bounds, but lineOptions is replaced on each pass,
                // so only the last route is drawn.
                for (int i = 0; i < result.size(); i++) {
                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();
                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);
                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        // A point missing "lat" or "lng" would make parseDouble throw here, on the
                        // UI thread.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        boundsBuilder.include(position);
                        points.add(position);
                    }
                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    // The width is 10 pixels, drawn in an opaque light green.
                    lineOptions.width(10);
                    lineOptions.color(Color.argb(255, 165, 224, 159));
                }
                // lineOptions is null only when the parsed list holds no routes. In that case the
                // directions request is sent again, up to App.MAX_RETRIES times while the screen
                // is open.
                if (lineOptions != null) {
                    // DrawingLineFinal
                    polylineFinal = map.addPolyline(lineOptions);
                    int pad = 100;
                    // The padding keeps the fitted route clear of the edges, with extra room at
                    // the bottom. For example, with content 1800 px high and addressBars at y
                    // 1500, the bottom padding is 300 + 100 = 400.
                    map.setPadding(pad, pad, pad, (int) (content.getHeight() - addressBars.getY()) + pad);
                    LatLngBounds latLngBounds = boundsBuilder.build();
                    // Zero padding here because the map padding set just above already applies to
                    // the camera fit.
                    mapBound = CameraUpdateFactory.newLatLngBounds(latLngBounds, 0);

                    if (map != null && mapBound != null) {
                        map.moveCamera(mapBound);

                        if (MainActivity.kProgressHUD.isShowing()) { MainActivity.kProgressHUD.dismiss(); }
                        // Only a draw requested with is_auto_send leads to a rate request. The
                        // flag is cleared so a later redraw does not repeat it.
                        if (is_auto_send) { getRateAndRequest(); }
                        is_auto_send = false;
                    }
                    else {
                        // Reached only if map or mapBound is null. The spinner still closes, and
                        // rates are requested anyway.
                        if (MainActivity.kProgressHUD.isShowing()) { MainActivity.kProgressHUD.dismiss(); }
                        getRateAndRequest();
                    }
                }
                else {
                    if (MainActivity.kProgressHUD.isShowing()) { MainActivity.kProgressHUD.dismiss(); }

                    // Post-increment compares before counting. With retries at 0 and
                    // App.MAX_RETRIES at 3, attempts happen at 0, 1 and 2, then stop. The isAdded
                    // check stops retries after the screen closes.
                    if (isAdded() && retries++ < App.MAX_RETRIES) {
                        String url = getDirectionsUrl();
                        DownloadTask downloadTask = new DownloadTask();
                        downloadTask.execute(url);
                    }
                }
            }
            else if (MainActivity.kProgressHUD.isShowing()) {
                // A body that did not parse draws no route, and the spinner closes.
                MainActivity.kProgressHUD.dismiss();
            }
        }
    }

    //Get Rate.
    private void getRateAndRequest () {
        // Replaces the shared spinner with one labelled "Contacting Drivers", sends the trip for
        // pricing, keeps the cheapest vehicle of each category and opens BookingTripFragment with
        // them.
        if (MainActivity.kProgressHUD.isShowing()) {MainActivity.kProgressHUD.dismiss();}
        MainActivity.kProgressHUD = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Contacting Drivers")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .show();

        // destinationPos, userModel and bookingTime must be non-null, because they are read
        // without checks. The callers check only the address text. trip_date is sent even for an
        // ASAP trip, and the asap flag tells the two apart. The airport flags use a
        // case-insensitive substring test, so "City Airport Terminal 2" sends 1.
        RequestBody requestBody = new FormBody.Builder()
                .add("key", App.BOOKING_KEY)
                .add("flitways_user_id", "" + App.getInstance().userModel.user_id)
                .add("trip_date", App.getInstance().bookingTime.getStringAsYYYY_MM_DD_HH_MM_SS())
                .add("asap", App.getInstance().bookingTime.formattedDatetime.isEmpty() ? "1" : "0")
                .add("pickup_address", App.getInstance().pickupAddress)
                .add("destination_address", App.getInstance().destinationAddress)
                .add("lat_from", "" + App.getInstance().pickupPos.latitude)
                .add("long_from", "" + App.getInstance().pickupPos.longitude)
                .add("lat_to", "" + App.getInstance().destinationPos.latitude)
                .add("long_to", "" + App.getInstance().destinationPos.longitude)
                .add("is_pickup_airport", App.getInstance().pickupAddress.toLowerCase().contains("airport") ? "1" : "0")
                .add("is_destination_airport", App.getInstance().destinationAddress.toLowerCase().contains("airport") ? "1" : "0")
                .build();

        // The form body is posted to a path relative to the web service's base address, without
        // the key check used elsewhere in this class.
        WebService.getInstance().callApiByRequestBody(getActivity(), "api/booking_search_request", requestBody, false, new WebService.WebServiceCallback() {
            @Override
            public void onFailure(Exception e) {
                if (MainActivity.kProgressHUD.isShowing()) { MainActivity.kProgressHUD.dismiss(); }
                App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, 0);
                // After a failure, the request is retried 500 ms later while the fragment is
                // attached and the shared retry counter is under App.MAX_RETRIES.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && retries++ < App.MAX_RETRIES)
                            getRateAndRequest();
                    }
                }, 500);
            }

            @Override
            public void onResponse(JSONObject resultRoot) {
                // Closes any error dialog, such as the poor-network message left by an earlier
                // failed attempt.
                App.getInstance().closeErrorMessage();

                if (MainActivity.kProgressHUD.isShowing()) { MainActivity.kProgressHUD.dismiss(); }

                // Both shared results are reset before parsing, so choices from an earlier search
                // never survive a failed or empty response.
                App.getInstance().bookingVehicleModels = new ArrayList<>();
                App.getInstance().bookingVehicleMainData = new BookingVehicleMainData();
                try {
                    Boolean status = resultRoot.getBoolean("status");
                    if (status) {
                        //MainData
                        App.getInstance().bookingVehicleMainData = new BookingVehicleMainData(resultRoot);
                        //Vechile Repond Datas
                        JSONArray vehicleDatas = resultRoot.getJSONArray("data");

                        //Division by 3 Category
                        double sCategory = 999999;
                        // 999999 is the starting minimum. Any lower rate replaces it, while a rate
                        // at or above it is never chosen.
                        double cCategory = 999999;
                        double eCategory = 999999;

                        int sIndex = -1;
                        int cIndex = -1;
                        int eIndex = -1;

                        for (int i = 0; i < vehicleDatas.length(); i ++) {
                            // If rate_total is missing, the exception skips the category read, so
                            // the category stays "" and the entry matches no category.
                            double current_rate = 0;
                            String rate_flitways_category = "";

                            try {
                                // Commas and spaces are stripped before parsing, so "1,234.50"
                                // becomes 1234.5.
                                current_rate = Double.parseDouble(vehicleDatas.getJSONObject(i).getString("rate_total").replace(",", "").replace(" ", ""));
                                rate_flitways_category = vehicleDatas.getJSONObject(i).getString("rate_flitways_category");
                            } catch (JSONException ignored) {}

                            // Keep the cheapest vehicle of each category
                            if (rate_flitways_category.equals("FlitWays Start")) {
                                // Strict less-than keeps the first of equal rates. For example,
                                // rates 40, 35, 35 in one category keep index 1.
                                if (current_rate < sCategory) {
                                    sCategory = current_rate;
                                    sIndex = i;
                                }
                            }
                            else if (rate_flitways_category.equals("FlitWays Class")) {
                                if (current_rate < cCategory) {
                                    cCategory = current_rate;
                                    cIndex = i;
                                }
                            }
                            else if (rate_flitways_category.equals("FlitWays Extension")) {
                                if (current_rate < eCategory) {
                                    eCategory = current_rate;
                                    eIndex = i;
                                }
                            }
                        }

                        // Results are added in a fixed order, one per category: Start, Class, then
                        // Extension. That gives at most three options.
                        if (sIndex != -1) {
                            BookingVehicleModel bookingVehicleModel = new BookingVehicleModel(vehicleDatas.getJSONObject(sIndex));
                            App.getInstance().bookingVehicleModels.add(bookingVehicleModel);
                        }
                        if (cIndex != -1) {
                            BookingVehicleModel bookingVehicleModel = new BookingVehicleModel(vehicleDatas.getJSONObject(cIndex));
                            App.getInstance().bookingVehicleModels.add(bookingVehicleModel);
                        }
                        if (eIndex != -1) {
                            BookingVehicleModel bookingVehicleModel = new BookingVehicleModel(vehicleDatas.getJSONObject(eIndex));
                            App.getInstance().bookingVehicleModels.add(bookingVehicleModel);
                        }

                        // BookingTripFragment is added above this fragment rather than replacing
                        // it. While it is shown, updateDrivers sees another fragment on top and
                        // skips its requests.
                        if (App.getInstance().bookingVehicleModels.size() > 0) {
                            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainContent, BookingTripFragment.newInstance("", ""), "BookingTripFragment").addToBackStack(null).commitAllowingStateLoss();

                            MainActivity activity = (MainActivity) getActivity();
                            if (activity != null) { activity.btnBack.setVisibility(View.VISIBLE); }
                        }
                        else {
                            App.getInstance().showErrorMessage(getContext(), "Error", "", "Selected Address is not within our coverage.", 0);
                        }
                    }
                    else {
                        // On a false status, the server's own code and message are shown.
                        App.getInstance().showErrorMessage(getContext(), "Error", resultRoot.getString("code"), resultRoot.getString("message"), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is reported with the same coverage message as an empty
                    // result.
                    App.getInstance().showErrorMessage(getContext(), "Error", "", "Selected Address is not within our coverage.", 0);
                }

            }
        });
    }
}
