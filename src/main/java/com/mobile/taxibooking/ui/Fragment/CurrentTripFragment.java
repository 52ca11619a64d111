/*
 * Shows the rider's active trip on a map and keeps it up to date by polling. onCreateView adds a
 * child map fragment and shows a blocking spinner, and onMapReady sets up the map and starts
 * getCurrentTrip. Each response stores the first trip in App.selectedCurrentTrip and
 * showCurrentTrip fills the labels. On the first pass (zoomState 0) the pickup and destination
 * addresses are geocoded in turn, a directions route is downloaded and parsed off the UI thread,
 * drawn, and the camera is fitted to it. Later passes redraw the car marker and follow the driver,
 * and runLoop schedules the next poll 2 seconds later while the fragment is attached. Camera
 * gesture callbacks and a Timer share delayMoveMap to pause following while the user pans.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.maps.model.PolylineOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Activity.ContactDriverActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.AssistanceActivity;
import com.mobile.taxibooking.ui.Model.CurrentTripModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;
import com.mobile.taxibooking.ui.Utility.DirectionsJSONParser;
import com.squareup.picasso.Picasso;
import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentTripFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener {
    @BindView(R.id.btnContact)
    TextView btnContact;
    @BindView(R.id.btnCancel)
    TextView btnCancel;
    @BindView(R.id.btnMyLocation)
    ImageView btnMyLocation;

    @BindView(R.id.lblPickup)
    TextView lblPickup;
    @BindView(R.id.lblDestination)
    TextView lblDestination;
    @BindView(R.id.lblState)
    TextView lblState;
    @BindView(R.id.lblTime)
    TextView lblTime;
    @BindView(R.id.lblVehicleInfo)
    TextView lblVehicleInfo;
    @BindView(R.id.lblVehicleLicense)
    TextView lblVehicleLicense;
    @BindView(R.id.lblDriverName)
    TextView lblDriverName;
    @BindView(R.id.lblSplit)
    TextView lblSplit;
    @BindView(R.id.viewDriverTime)
    LinearLayout viewDriverTime;

    @BindView(R.id.imgVehicle)
    ImageView imgVehicle;
    @BindView(R.id.imgDriver)
    CircleImageView imgDriver;

    @BindView(R.id.addressBars)
    LinearLayout addressBars;
    @BindView(R.id.addressBarTop)
    LinearLayout addressBarTop;
    @BindView(R.id.content)
    RelativeLayout content;

    /**
     * carMarker is removed and re-added on each following pass; picMarker and desMarker are set by
     * the geocoding chain, and getDirectionsUrl reads both positions, so both must exist before it
     * runs.
     */
    private Marker carMarker = null, picMarker, desMarker;
    private GoogleMap map;

    private MainActivity mainActivity;
    /**
     * Null until ParserTask has drawn a route, so the my-location button does nothing before then.
     */
    private CameraUpdate mapBound = null;
    /**
     * A new Timer is created each time a drag ends; stopTimer cancels the current one.
     */
    private Timer timer;
    SupportMapFragment mapView;

    // zoomState 0 : Initial, 1 : Route shown, 2 : Following the driver
    private int zoomState = 0;
    /**
     * Set only by a user drag while following and cleared on the next idle, so the countdown
     * restarts only after a user gesture and not after this class's own camera moves.
     */
    private Boolean mapGestured = false;
    // Counted down on the timer's thread and set on the main thread.
    private volatile int delayMoveMap = 0;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public CurrentTripFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the arguments bundle so they survive fragment recreation;
     * onCreate reads them back under the same keys.
     */
    public static CurrentTripFragment newInstance(String param1, String param2) {
        CurrentTripFragment fragment = new CurrentTripFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_current_trip, container, false);
        // Binding must come before the listeners below, which use the @BindView fields.
        ButterKnife.bind(this, rootView);
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));

        // The map lives in a child fragment placed in the R.id.mapView container; getMapAsync
        // later hands the map to onMapReady.
        mapView = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction =
                getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapView, mapView);
        fragmentTransaction.commit();

        rootView.findViewById(R.id.btnMyLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-applies the camera fit to the whole route computed in ParserTask.
                if (mapBound != null) {
                    map.moveCamera(mapBound);
                }
            }
        });

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), ContactDriverActivity.class);
                startActivity(intent);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A trip whose status is "Pending" opens the assistance screen with no history
                // entry selected; any other status opens the support form instead.
                if (App.getInstance().selectedCurrentTrip.trip_status.equals("Pending")) {
                    App.getInstance().selectedHistory = null;
                    startActivity(new Intent(getActivity(), AssistanceActivity.class));
                } else {
                    showZendesk();
                }
            }
        });
        if(mapView != null) {
            // Any spinner already shown is dismissed before the shared static field is replaced,
            // so later dismiss calls reach the one shown here. It stays up until the route is
            // drawn or a first-load failure path dismisses it.
            if(MainActivity.kProgressHUD.isShowing()){
                MainActivity.kProgressHUD.dismiss();
            }
            MainActivity.kProgressHUD = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setCancellable(false).setAnimationSpeed(2).show();
            mapView.getMapAsync(this);
        }
        return rootView;
    }
    /**
     * Opens the Zendesk contact form with fixed tags, the user's name, email and phone in the
     * extra info, and a subject ending in the voucher number. For example, country_code "1" and
     * phone "5551234" give "+15551234". The voucher number is appended directly after "voucher"
     * with no space.
     */
    void showZendesk() {
        ZendeskFeedbackConfiguration configuration = new ZendeskFeedbackConfiguration() {
            @Override
            public List<String> getTags() {
                return Arrays.asList("question", "android");
            }

            @Override
            public String getAdditionalInfo() {
                return String.format("\n\nSender Name : %s\nSender Email : %s \nSender Mobile : +%s%s\n\n",
                        App.getInstance().userModel.first_name,
                        App.getInstance().userModel.email,
                        App.getInstance().userModel.country_code,
                        App.getInstance().userModel.phone);
            }

            @Override
            public String getRequestSubject() {
                return "Booking Issue for voucher" + App.getInstance().selectedCurrentTrip.voucher_no;
            }
        };
        ContactZendeskActivity.startActivity(getActivity(), configuration);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The null check means only the first map delivered is set up, so polling starts once.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (map == null) {
            map = googleMap;

            map.setOnCameraIdleListener(this);
            map.setOnCameraMoveStartedListener(this);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL); // Map Type can be MAP_TYPE_TERRAIN, MAP_TYPE_NORMAL,MAP_TYPE_HYBRID,MAP_TYPE_NONE

            map.setTrafficEnabled(false);
            // Returning true consumes marker taps, so the map does not run its default tap
            // behaviour for these markers.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    return true;
                }
            });

            // Padding keeps the route fit, which uses 0 padding, clear of the overlays. The top
            // padding is the bottom edge of addressBarTop plus 100 px; the bottom padding is the
            // distance from the top of addressBars to the bottom of content plus 100 px. For
            // example, a bar at y 40 with height 120 gives 260 at the top; content 1800 high with
            // addressBars at y 1400 gives 500 at the bottom.
            map.setPadding(100, (int) (addressBarTop.getY() + addressBarTop.getHeight()) + 100, 100, (int) (content.getHeight() - addressBars.getY()) + 100);

            getCurrentTrip();
        }
    }

    /**
     * Only user drags while following the driver pause recentering. Moves made by moveCamera
     * report a different reason and are ignored.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (zoomState == 2 && reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            mapGestured = true;
            // stopTimer below resets the value to 5. Either value keeps showCurrentTrip from
            // recentering during the drag.
            delayMoveMap = 10;
            stopTimer();
        }
    }

    /**
     * When the drag ends, the countdown restarts from 5.
     */
    @Override
    public void onCameraIdle() {
        if (zoomState == 2) {
            if (mapGestured) {
                mapGestured = false;
                delayMoveMap = 5;
                startTimer();
            }
        }
    }

    /**
     * The task runs at once and then every second on the timer's thread. Starting from 5, ticks at
     * 0, 1, 2, 3 and 4 seconds give 4, 3, 2, 1 and 0, and the last tick cancels the timer. The
     * next poll after roughly 4 seconds recenters on the driver.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                delayMoveMap--;
                if (delayMoveMap < 1) {
                    timer.cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * The null check covers a drag that happens before any timer has been created.
     */
    private void stopTimer() {
        delayMoveMap = 5;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Asks the server for this user's trip with status "Pending". mainActivity is cached here for
     * the callbacks to use.
     */
    private void getCurrentTrip() {
        mainActivity = (MainActivity) getActivity();

        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            params.put("trip_status", "Pending");

            WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.CURRENT_TRIP, params, true, new WebService.WebServiceCallback() {
                @Override
                public void onFailure(Exception error) {
                    // An answer that comes after the page was closed is dropped.
                    if (!isAdded()) return;
                    // While zoomState is 0, this is the first load: a failure closes the spinner,
                    // returns to the main view and shows the coverage error. After the first load,
                    // failures just retry on the next poll.
                    if (zoomState == 0) {
                        if (MainActivity.kProgressHUD.isShowing()) {
                            MainActivity.kProgressHUD.dismiss();
                        }
                        mainActivity.showMainView();
                        App.getInstance().showErrorMessage(getContext(), "Error", "", "Selected Address is not within our coverage.", Toast.LENGTH_SHORT);
                    } else {
                        runLoop();
                    }
                }

                @Override
                public void onResponse(JSONObject resultRoot) {
                    if (!isAdded()) return;
                    // Any error message still shown from an earlier failed poll is closed on each
                    // successful answer.
                    App.getInstance().closeErrorMessage();
                    try {
                        try {
                            Boolean status = resultRoot.getBoolean("status");

                            if (status) {
                                JSONArray historyData = resultRoot.getJSONArray("data");

                                // Only the first trip in the data array is used. When the array is
                                // empty and the first load is already done, nothing is shown and
                                // no further poll is scheduled.
                                if (historyData.length() > 0) {
                                    App.getInstance().selectedCurrentTrip = new CurrentTripModel(historyData.getJSONObject(0));
                                    showCurrentTrip();
                                } else if (zoomState == 0) {
                                    if (MainActivity.kProgressHUD.isShowing()) {
                                        MainActivity.kProgressHUD.dismiss();
                                    }
                                    mainActivity.showMainView();
                                    App.getInstance().showErrorMessage(getContext(), "Error", "", "Selected Address is not within our coverage.", Toast.LENGTH_SHORT);
                                }

                            } else {
                                if (zoomState == 0) {
                                    if (MainActivity.kProgressHUD.isShowing()) {
                                        MainActivity.kProgressHUD.dismiss();
                                    }
                                    mainActivity.showMainView();
                                    App.getInstance().showErrorMessage(getContext(), "Error", "", "Selected Address is not within our coverage.", Toast.LENGTH_SHORT);
                                } else {
                                    runLoop();
                                }
                            }
                        } catch (NullPointerException e) {

                        }
                    } catch (JSONException e) {
                        if (MainActivity.kProgressHUD.isShowing()) {
                            MainActivity.kProgressHUD.dismiss();
                        }
                        // Malformed or missing fields in the answer return the user to the main
                        // view, whatever zoomState is.
                        mainActivity.showMainView();
                    }
                }
            });
        } catch (JSONException e) {
            // This JSONException can only come from building params. The request is retried after
            // 500 ms if the fragment is still attached.
            e.printStackTrace();
            App.getInstance().showErrorMessage(getContext(), "Error", "", App.POOR_NETWORK, Toast.LENGTH_SHORT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        getCurrentTrip();
                }
            }, 500);
        }
    }

    void showCurrentTrip() {
        // The driver's phone is handed to ContactDriverActivity through a static field, so it must
        // be set before the contact button is used.
        ContactDriverActivity.phoneNumber = App.getInstance().selectedCurrentTrip.driver_phone;
        lblPickup.setText(App.getInstance().selectedCurrentTrip.pickup);
        lblDestination.setText(App.getInstance().selectedCurrentTrip.destination);
        lblState.setText(getState(App.getInstance().selectedCurrentTrip.trip_eta_status));

        // The ETA is truncated to whole minutes by integer division: 150 s gives 2, so "2 mins";
        // 90 s gives 1, so "1 min"; 30 s gives "0 min".
        if ((int)(App.getInstance().selectedCurrentTrip.destination_eta_seconds) / 60 > 1) {
            lblTime.setText((int)(App.getInstance().selectedCurrentTrip.destination_eta_seconds) / 60 + " mins");
        } else {
            lblTime.setText((int)(App.getInstance().selectedCurrentTrip.destination_eta_seconds) / 60 + " min");
        }
        lblVehicleInfo.setText(App.getInstance().selectedCurrentTrip.vehicle_make + " " + App.getInstance().selectedCurrentTrip.vehicle_model);
        lblVehicleLicense.setText(App.getInstance().selectedCurrentTrip.vehicle_license_plate);
        // Image load errors are ignored so that a bad image URL does not stop the rest of the trip
        // view from filling in.
        try {
            Picasso.with(getActivity()).load(App.getInstance().selectedCurrentTrip.vehicle_img).into(imgVehicle);
        } catch (Exception e) {

        }

        try {
            Picasso.with(getActivity()).load(App.getInstance().selectedCurrentTrip.driver_img).placeholder(R.mipmap.person).into(imgDriver);
        } catch (Exception e) {

        }
        // Each space becomes a line break, so each word of the driver's name goes on its own line.
        lblDriverName.setText(App.getInstance().selectedCurrentTrip.driver_name.replace(" ", "\n"));

        // On the first load, the geocoding chain draws the route and schedules polling itself, so
        // runLoop is not called here.
        if (zoomState == 0) {
            getPickupLatLng();
        } else {
            if (carMarker != null) {
                carMarker.remove();
            }

            // The first following pass zooms to level 16 on the driver and switches to state 2.
            // Later passes recenter only when no drag countdown is running.
            if (zoomState == 1) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().selectedCurrentTrip.driver_lat, App.getInstance().selectedCurrentTrip.driver_lng), 16));
                zoomState = 2;
            } else {
                if (delayMoveMap < 1) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().selectedCurrentTrip.driver_lat, App.getInstance().selectedCurrentTrip.driver_lng), 16));
                }
            }

            // The car icon is rotated by the trip's location_bearing through
            // getMarkerBitmapFromView.
            carMarker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(App.getInstance().selectedCurrentTrip.driver_lat, App.getInstance().selectedCurrentTrip.driver_lng))
                    .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.mipmap.car_top, App.getInstance().selectedCurrentTrip.location_bearing)))
                    .draggable(false));

            runLoop();
        }
    }

    /**
     * Maps the server's status to a display label; any status not listed gives an empty label. The
     * separator and time are made visible first on every call, so they come back after the
     * "arrived" state hid them.
     */
    private String getState(String current_state) {
        String currentTripState = "";
        lblSplit.setVisibility(View.VISIBLE);
        lblTime.setVisibility(View.VISIBLE);
        if (current_state.equals("accepted")) {
            currentTripState = "Driver En Route";
        }
        if (current_state.equals("arrived")) {
            currentTripState = "Your Driver has Arrived";
            lblSplit.setVisibility(View.GONE);
            lblTime.setVisibility(View.GONE);
        }
        if (current_state.equals("pickedUp")) {
            currentTripState = "Picked Up";
        }
        if (current_state.equals("droppedOff")) {
            currentTripState = "Trip Completed";
        }
        if (current_state.equals("canceled")) {
            currentTripState = "Trip Canceled";
        }
        return currentTripState;
    }

    /**
     * Geocodes the pickup text and adds a blue marker, then chains to the destination. This order
     * matters because getDirectionsUrl reads both markers.
     */
    public void getPickupLatLng() {
        WebService.getInstance().getLocationFromAddress(getActivity(), App.getInstance().selectedCurrentTrip.pickup, new WebService.WebServiceLatLngCallback() {
            @Override
            public void onFailure(Exception error) {
                // A geocoding failure at either step ends the first load the same way a failed
                // trip request does.
                if (!isAdded()) return;
                if (MainActivity.kProgressHUD.isShowing()) {
                    MainActivity.kProgressHUD.dismiss();
                }
                mainActivity.showMainView();
                App.getInstance().showErrorMessage(getContext(), "Error", "", "Selected Address is not within our coverage.", Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(LatLng resultLatLng) {
                if (!isAdded()) return;
                picMarker = map.addMarker(new MarkerOptions()
                        .position(resultLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.mipmap.picker_blue)))
                        .draggable(false));
                getDestinationLatLng();
            }
        });
    }

    /**
     * Adds a red marker at the geocoded destination, then starts downloading the route between the
     * two markers.
     */
    public void getDestinationLatLng() {
        WebService.getInstance().getLocationFromAddress(getActivity(), App.getInstance().selectedCurrentTrip.destination, new WebService.WebServiceLatLngCallback() {
            @Override
            public void onFailure(Exception error) {
                if (!isAdded()) return;
                if (MainActivity.kProgressHUD.isShowing()) {
                    MainActivity.kProgressHUD.dismiss();
                }
                mainActivity.showMainView();
                App.getInstance().showErrorMessage(getContext(), "Error", "", "Selected Address is not within our coverage.", Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponse(LatLng resultLatLng) {
                if (!isAdded()) return;
                desMarker = map.addMarker(new MarkerOptions()
                        .position(resultLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.mipmap.picker_red)))
                        .draggable(false));
                String url = getDirectionsUrl();

                DownloadTask downloadTask = new DownloadTask();
                downloadTask.execute(url);
            }
        });
    }

    /**
     * The view rotation is -180 times the given value, in degrees; for example, 0.5 gives -90, a
     * quarter turn counter-clockwise.
     */
    private Bitmap getMarkerBitmapFromView(int resource, float radian) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_driver_marker, null);
        ImageView markerImageView = view.findViewById(R.id.new_marker);
        markerImageView.setImageResource(resource);
        markerImageView.setRotation(-180 * radian);

        // The view is never attached to a window, so it must be measured at its natural size and
        // laid out by hand before it can be drawn. The bitmap takes the measured size.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view
                .getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = view.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Same rendering as the rotating overload, but with the pin layout and no rotation.
     */
    private Bitmap getMarkerBitmapFromView(int resource) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_marker, null);
        ImageView markerImageView = view.findViewById(R.id.profile_image);
        markerImageView.setImageResource(resource);

        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view
                .getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = view.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Builds a Directions API request from the two marker positions. For example, a pickup at
     * 10.5, 20.25 becomes "origin=10.5,20.25".
     */
    private String getDirectionsUrl() {
        LatLng origin = picMarker.getPosition();
        LatLng dest = desMarker.getPosition();

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Sensor disabled
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }

    /**
     * Reads the whole response body as one string. readLine strips line breaks, so the lines are
     * joined with no separators. Any exception inside the try block is swallowed, and an empty
     * string is returned.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communication with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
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
     * The network read runs off the UI thread; its result is passed to ParserTask from
     * onPostExecute, which runs on the UI thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                if (MainActivity.kProgressHUD.isShowing()) {
                    MainActivity.kProgressHUD.dismiss();
                }
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }

    /**
     * Parses the Directions API response into route points and draws the route
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                // An empty or malformed body makes the JSONObject constructor throw, so null is
                // returned.
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Each route gets fresh points and options, so only the last route's line is drawn,
            // while the bounds include the points of every route.
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            // result is null when the download or parsing failed
            for (int i = 0; result != null && i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                List<HashMap<String, String>> path = result.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    boundsBuilder.include(position);
                    points.add(position);
                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(10);
                // The route is drawn as an opaque light green line, 10 px wide.
                lineOptions.color(Color.argb(255, 165, 224, 159));
            }

            if (lineOptions != null) {
                if (MainActivity.kProgressHUD.isShowing()) {
                    MainActivity.kProgressHUD.dismiss();
                }
                map.addPolyline(lineOptions);
                LatLngBounds latLngBounds = boundsBuilder.build();
                // The bounds use 0 padding because the map padding set in onMapReady already keeps
                // the route clear of the overlays.
                mapBound = CameraUpdateFactory.newLatLngBounds(latLngBounds, 0);
                map.moveCamera(mapBound);

                // Moving to state 1 makes the next showCurrentTrip pass zoom in on the driver.
                zoomState = 1;
                runLoop();
            } else {
                // With no route, zoomState stays 0, so the next poll runs the geocoding chain
                // again and adds a new pair of markers.
                runLoop();
            }
        }
    }

    /**
     * new Handler binds to the calling thread's looper; every caller here runs on the UI thread.
     * Each pass schedules one next poll, so trips refresh about every 2 seconds plus the request
     * time.
     */
    void runLoop() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polling ends when the page is closed.
                if (isAdded())
                    getCurrentTrip();
            }
        }, 2000);
    }
}
