/*
 * Shows the pickup step of a booking: a Google map whose centre picks the pickup point, a label
 * with the address found for that centre, and car markers for nearby drivers with the first
 * driver's arrival time. onStart asks for the map, and onMapReady wires the camera listener and
 * starts a driver poll. In that poll, updateDrivers fetches drivers for the map centre, and
 * showDrivers draws them and schedules the next fetch in 10 s. Each time the camera settles,
 * onCameraIdle looks up the address unless updatePosition turned that off for one event. The
 * pickup address, position and several other booking fields live in the shared App instance, which
 * this fragment resets when its view is built and fills when the pickup button is pressed.
 */
package com.mobile.taxibooking.ui.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Model.BookingTimeModel;
import com.mobile.taxibooking.ui.Model.DriverModel;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PickupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PickupFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener {
    /**
     * Bundle keys for the two factory arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Matched in onRequestPermissionsResult; any other request code is ignored there.
     */
    public static final int REQUEST_CODE_PERMISSION = 2001;

    /**
     * Null from onCreateView until onMapReady hands over the map; moveMyLocation and onResume
     * check for null, while the other map users expect it to be set.
     */
    private GoogleMap map;
    /**
     * Child map fragment created in each onCreateView and asked for its map in onStart.
     */
    SupportMapFragment mapView;
    /**
     * When false, the next onCameraIdle skips the address lookup and sets it back to true, so one
     * camera move can keep the address given by updatePosition.
     */
    public Boolean isChangeAddress = true;

    static com.mobile.taxibooking.ui.Fragment.PickupFragment fragment;

    @BindView(R.id.lblMin)
    TextView lblMin;
    @BindView(R.id.lblTimeUnit)
    TextView lblTimeUnit;
    @BindView(R.id.viewDriverTime)
    LinearLayout viewDriverTime;
    @BindView(R.id.lblPickup)
    TextView lblPickup;

    /**
     * Drivers from the latest poll; replaced by a new list on each answer or failure, and drawn by
     * showDrivers.
     */
    private ArrayList<DriverModel> driverModels = new ArrayList<>();
    // Runs the driver polls: each post replaces one still waiting, so one chain polls at a time.
    private final Handler handler_ = new Handler(Looper.getMainLooper());

    public PickupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PickupFragment.
     */
    public static com.mobile.taxibooking.ui.Fragment.PickupFragment newInstance(String param1, String param2) {
        com.mobile.taxibooking.ui.Fragment.PickupFragment fragment = new com.mobile.taxibooking.ui.Fragment.PickupFragment();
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
        View rootView = inflater.inflate(R.layout.fragment_pickup, container, false);
        // Binding must come before the listeners below, which use the bound lblPickup.
        ButterKnife.bind(this, rootView);
        // A fresh view starts with no map and no pickup, so an address and position from an
        // earlier visit do not carry over.
        map = null;
        App.getInstance().pickupPos = null;
        App.getInstance().pickupAddress = "";
        com.mobile.taxibooking.ui.Fragment.PickupFragment fragment = this;
        App.getInstance().setRobotoLightFontForContainer(rootView.findViewById(R.id.content));

        // The map lives in a child fragment inside R.id.mapView; its map is requested in onStart,
        // after this transaction is committed.
        mapView = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mapView, mapView);
        fragmentTransaction.commit();

        rootView.findViewById(R.id.btnMyLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMyLocation();
            }
        });

        lblPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address search opens over mainContent with this fragment as its
                // backFragment, and is kept on the back stack so Back returns here.
                AutoAddressFragment autoAddressFragment = AutoAddressFragment.newInstance(R.mipmap.dot_pick, true, AutoAddressFragment.PICK_FRAG_TYPE);
                autoAddressFragment.backFragment = fragment;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.mainContent, autoAddressFragment, "AutoAddressFragment")
                        .addToBackStack(null).commitAllowingStateLoss();

                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.btnBack.setVisibility(View.VISIBLE);
                }
            }
        });

        rootView.findViewById(R.id.btnPickup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder text that updatePickupAddress sets for an empty address marks
                // that no pickup has been chosen yet.
                if(lblPickup.getText().toString().equals("Enter Pick Up")){
                    App.getInstance().showErrorMessage(getContext(), "Error", "", "Please enter a Pick Up Address", 0);
                    return;
                }

                App.getInstance().pickupAddress = lblPickup.getText().toString();
                // The pickup point is whatever the map centre is at the moment of the press.
                App.getInstance().pickupPos = map.getCameraPosition().target;

                // Choosing a pickup starts a new booking: the destination and booking time are
                // cleared before the destination step opens.
                App.getInstance().destinationAddress = "";
                App.getInstance().destinationPos = null;

                App.getInstance().bookingTime = new BookingTimeModel();

                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.mainContent, DestinationFragment.newInstance("",""), "DestinationFragment")
                        .addToBackStack(null).commitAllowingStateLoss();

                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.btnBack.setVisibility(View.VISIBLE);
                }
            }
        });
        return rootView;
    }

    /**
     * Offers to open the system location settings; the dialog has only the Settings button, which
     * starts the settings screen from the given context.
     */
    public void showGPSAlert(Context context) {
        final Context mContext = context;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * This does nothing when the fragment is detached, the map is not ready yet or location
     * permission is not held. Otherwise it centres on the App gps position at zoom 14.
     */
    private void moveMyLocation() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && map != null) {
            if (!activity.checkLocationPermission()) return;
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(App.getInstance().gps.getLatitude(), App.getInstance().gps.getLongitude()), 14f));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION: {
                // The length check comes first, so grantResults[0] is read only when exactly one
                // permission came back; a denial, another permission or an empty result, as when
                // the request is cancelled, all show the GPS alert.
                if (permissions.length == 1 &&
                        Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    moveMyLocation();
                } else {
                    showGPSAlert(getContext());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A centre of exactly 0,0 is where the camera sits before it has ever been moved, so the
        // map is sent to the device position only while it is still there.
        if (map != null && map.getCameraPosition().target.latitude == 0 && map.getCameraPosition().target.longitude == 0)
            moveMyLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The map is requested on every start. Each callback runs onMapReady again, which
        // re-registers the listeners and posts the first driver update in place of the one
        // waiting.
        if (mapView != null)
            mapView.getMapAsync(this);
    }

    /**
     * Shows a pickup held in App: the camera jumps to App pickupPos at zoom 14 when it is set, and
     * the label shows App pickupAddress. Passing false stops the camera-idle event that follows
     * from overwriting that address with a lookup.
     */
    public void updatePosition(Boolean _isChangedAddress) {
        isChangeAddress = _isChangedAddress;

        if (App.getInstance().pickupPos != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(App.getInstance().pickupPos, 14f));
        }

        updatePickupAddress(App.getInstance().pickupAddress);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Each map callback replaces the reference, so later calls use the newest map.
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setTrafficEnabled(false);

        map.setOnCameraIdleListener(this);
        // Returning true consumes marker taps, so the map neither centres on a driver marker nor
        // opens an info window.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });

        // A repeat map callback drops the waiting poll and restarts it. After 100 ms the camera is
        // moved first, so when moveMyLocation does move it, the first fetch reads the device
        // position as the centre.
        handler_.removeCallbacksAndMessages(null);
        final PickupFragment fragment = this;
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveMyLocation();
                fragment.updateDrivers();
            }
        }, 100);
    }

    @Override
    public void onCameraIdle() {
        // The address under the map centre is looked up each time the camera settles, unless
        // updatePosition suppressed it for one event.
        if (isChangeAddress) {
            getAddressFromLocation(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
        }
        isChangeAddress = true;
    }

    /**
     * Asks WebService for the address at the given point and shows the answer; a failure shows the
     * placeholder, just as an empty answer does.
     */
    public void getAddressFromLocation(double latitude, double longitude) {
        WebService.getInstance().getAddressFromLocation(getActivity(), latitude, longitude,  new WebService.WebServiceStringCallback() {
            @Override
            public void onFailure(Exception e) {
                // An answer that comes after the fragment was detached is dropped.
                if (!isAdded()) return;
                updatePickupAddress("");
            }

            @Override
            public void onResponse(String str_data) {
                if (!isAdded()) return;
                updatePickupAddress(str_data);
            }
        });
    }

    private void updatePickupAddress(String strAddress){
        // Every new pickup address clears the flight details and resets flightAccept to true, even
        // when the address is empty.
        App.getInstance().flightCode = "";
        App.getInstance().flightName = "";
        App.getInstance().flightNumber = "";
        App.getInstance().flightAccept = true;

        // An empty address shows the grey placeholder that the pickup button refuses; any other
        // text is shown in the main text colour.
        if(strAddress.equals("")){
            lblPickup.setText("Enter Pick Up");
            lblPickup.setTextColor(getResources().getColor(R.color.mainLightGrayColor));
        } else {
            lblPickup.setText(strAddress);
            lblPickup.setTextColor(getResources().getColor(R.color.mainTextColor));
        }
    }

    // region driver view
    private void updateDrivers() {
        // Drivers are fetched only while mainContent is visible and its top fragment is a
        // PickupFragment. Otherwise showDrivers redraws the last drivers and schedules the next
        // call, and the polling chain ends when the fragment is detached.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            if (activity.mainContent.getVisibility() == View.VISIBLE) {
                Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.mainContent);
                if (f instanceof com.mobile.taxibooking.ui.Fragment.PickupFragment) {
                    // The fetch is keyed to the current map centre, so the drivers shown follow
                    // the camera.
                    JSONObject params = new JSONObject();
                    try{
                        params.put("lat", map.getCameraPosition().target.latitude);
                        params.put("lng", map.getCameraPosition().target.longitude);

                        WebService.getInstance().callApiJsonTextParamByJsonData(getActivity(), App.UPDATE_DRIVER, params, false, new WebService.WebServiceCallback() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failed fetch empties the list, so showDrivers removes all
                                // markers and hides the arrival time.
                                driverModels = new ArrayList<>();
                                showDrivers();
                            }

                            @Override
                            public void onResponse(JSONObject resultRoot) {
                                // Each answer starts a new list. Drivers are added only when
                                // status is true, and a parse error part way through keeps the
                                // drivers read before it.
                                driverModels = new ArrayList<>();
                                try {
                                    Boolean status = resultRoot.getBoolean("status");
                                    if (status) {
                                        JSONArray driverData = resultRoot.getJSONArray("data");
                                        for (int i = 0; i < driverData.length(); i++) {
                                            driverModels.add(new DriverModel(driverData.getJSONObject(i)));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                showDrivers();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Even a request that could not be built goes through showDrivers, which
                        // keeps the 10 s poll running.
                        showDrivers();
                    }
                } else {
                    // When another fragment is on top, or mainContent is hidden, the old list is
                    // redrawn without a fetch.
                    showDrivers();
                }
            } else {
                showDrivers();
            }
        }
    }

    private void showDrivers() {
        // Every marker on the map is removed and redrawn from driverModels on each pass.
        map.clear();

        if (driverModels.size() > 0) {
            // Only the first driver sets the arrival time, in whole minutes rounded down: 59 s
            // gives 0 and hides the time view, 119 s gives 1 with "min", and 150 s gives 2 with
            // "mins". lblMin is set even when the view is then hidden.
            int eta_main = driverModels.get(0).eta_seconds / 60;
            lblMin.setText(eta_main+"");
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

            for (int i = 0; i < driverModels.size(); i++) {
                LatLng driverLatLng = new LatLng(driverModels.get(i).lat, driverModels.get(i).lng);
                // Each driver gets a car marker turned by its driver_direction.
                map.addMarker(new MarkerOptions()
                        .position(driverLatLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(R.mipmap.car_top, driverModels.get(i).driver_direction)))
                        .draggable(false));
            }
        } else {
            viewDriverTime.setVisibility(View.GONE);
        }

        // The next fetch is queued 10 s after this draw, whether the last fetch succeeded, failed
        // or was skipped.
        handler_.removeCallbacksAndMessages(null);
        final com.mobile.taxibooking.ui.Fragment.PickupFragment fragment = this;
        handler_.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.updateDrivers();
            }
        }, 10000);
    }

    /**
     * Renders the marker layout to a bitmap. The image is rotated by -radian * 180 degrees, so 0.5
     * gives -90 and 1 gives -180. The view is then measured at its natural size, laid out at that
     * size and drawn, background first, onto a new ARGB_8888 bitmap of the same size.
     */
    private Bitmap getMarkerBitmapFromView(int resId, float radian) {
        View customMarkerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_driver_marker, null);
        ImageView markerImageView = customMarkerView.findViewById(R.id.new_marker);
        markerImageView.setImageResource(resId);
        markerImageView.setRotation(-radian * 180);
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }
    // endregion

}
