/*
 * Hosts the app's main screen: a drawer menu swaps fragments between two stacked containers,
 * mainContent for the pickup screen and secondaryContent for the other pages, and sets toolbar,
 * logo, title and back-button visibility for each page. selectedPage holds the view id of the
 * drawer entry on show; the drawer listener and onBackPressed both branch on it. onCreate binds
 * the views, starts the support SDKs, loads the pickup fragment, updates launch counters in the
 * "Booking" preferences and starts a loop that asks the server for a pending trip every 2000 ms
 * until showCurrentTrip takes over. The back button's listener is replaced by showSecondaryView
 * and showMainView, so what it does depends on which of them ran last.
 */
package com.mobile.taxibooking.ui.Activity;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mobile.taxibooking.ui.Fragment.AccountFragment;
import com.mobile.taxibooking.ui.Fragment.CreditsFragment;
import com.mobile.taxibooking.ui.Fragment.CurrentTripFragment;
import com.mobile.taxibooking.ui.Fragment.HelpFragment;
import com.mobile.taxibooking.ui.Fragment.PaymentFragment;
import com.mobile.taxibooking.ui.Fragment.PickupFragment;
import com.mobile.taxibooking.ui.Fragment.TodayPromoFragment;
import com.mobile.taxibooking.ui.Fragment.TripHistoryFragment;
import com.mobile.taxibooking.ui.R;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;
import com.mobile.taxibooking.ui.Utility.GPSTracker;
import com.zendesk.logger.Logger;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import io.fabric.sdk.android.Fabric;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.lblTitle) TextView lblTitle;
    @BindView(R.id.lblHome) TextView lblHome;
    @BindView(R.id.lblCurrentTrip) TextView lblCurrentTrip;
    @BindView(R.id.lblTripHistory) TextView lblTripHistory;
    @BindView(R.id.lblPromo) TextView lblPromo;
    @BindView(R.id.lblPayment) TextView lblPayment;
    @BindView(R.id.lblCredit) TextView lblCredit;
    @BindView(R.id.lblAccount) TextView lblAccount;
    @BindView(R.id.lblHelp) TextView lblHelp;
    @BindView(R.id.imgLogo) ImageView imgLogo;
    @BindView(R.id.imgHeader) ImageView imgHeader;
    @BindView(R.id.btnBack) public LinearLayout btnBack;
    @BindView(R.id.drawer_layout) public DrawerLayout drawer_layout;
    @BindView(R.id.drawer_menu) public LinearLayout drawer_menu;
    @BindView(R.id.viewToolbar) LinearLayout viewToolbar;
    @BindView(R.id.secondaryContent) public RelativeLayout secondaryContent;
    @BindView(R.id.mainContent) public RelativeLayout mainContent;
    /**
     * Static, so it is shared by every instance; each onCreate replaces it with a new HUD tied to
     * the newest activity. The pending-trip callback dismisses it if it is showing.
     */
    public static KProgressHUD kProgressHUD;
    /**
     * Armed by the first back press on the pickup screen and cleared 2000 ms later or by any other
     * back path; a second press while it is armed exits.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Holds a drawer entry's view id (an R.id.btnMenu* value), not a position or index.
     */
    int selectedPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this);
        setContentView(R.layout.activity_main);

        // The HUD is only built here, not shown; with setCancellable(false) the user cannot
        // dismiss it.
        kProgressHUD = KProgressHUD.create(MainActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2);
        // Must come after setContentView and before the typeface and listener code below, which
        // all read bound fields. initializeZendesk and getCurrentTrip read App's userModel, so it
        // must already be set when this activity starts.
        ButterKnife.bind(this);
        Logger.setLoggable(false);
        initializeZendesk();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // The same light typeface is set on the title and on each drawer label; it is loaded from
        // assets on every onCreate.
        Typeface tfl = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        lblTitle.setTypeface(tfl);
        lblHome.setTypeface(tfl);
        lblCurrentTrip.setTypeface(tfl);
        lblTripHistory.setTypeface(tfl);
        lblPromo.setTypeface(tfl);
        lblPayment.setTypeface(tfl);
        lblCredit.setTypeface(tfl);
        lblAccount.setTypeface(tfl);
        lblHelp.setTypeface(tfl);

        // Home starts as the selected entry, matching the pickup fragment that initMainFragment
        // loads, so tapping Home in the drawer at launch only closes the drawer.
        selectedPage = R.id.btnMenuHome;

        findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.hideKeyboard(MainActivity.this);
                drawer_layout.openDrawer(drawer_menu);
            }
        });

        // One listener serves all eight drawer entries. Each tap hides the keyboard and closes the
        // drawer, but the page changes only if the tapped id differs from selectedPage. For
        // example, tapping Payment twice loads PaymentFragment once, and the second tap only
        // closes the drawer.
        View.OnClickListener leftMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.hideKeyboard(MainActivity.this);
                drawer_layout.closeDrawer(drawer_menu);
                if (v.getId() != selectedPage) {
                    selectedPage = v.getId();
                    switch (v.getId()) {
                        case R.id.btnMenuHome:
                            // Reveals whatever fragment mainContent already holds; it does not
                            // reload the pickup screen.
                            showMainView();
                            break;
                        case R.id.btnMenuHistory:
                            showHistory();
                            break;
                        case R.id.btnMenuCurrentTrip:
                            showCurrentTrip();
                            break;
                        case R.id.btnMenuPayment:
                            // Payment, Credits and Account follow one pattern. The new fragment
                            // replaces the old one in secondaryContent without addToBackStack, so
                            // the old one is discarded. The toolbar shows a text title and hides
                            // the logo. The back button then opens the drawer, because
                            // showSecondaryView has just replaced its listener.
                            showSecondaryView();
                            PaymentFragment paymentFragment = PaymentFragment.newInstance(false, -1);
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.secondaryContent, paymentFragment)
                                    .commit();

                            viewToolbar.setVisibility(View.VISIBLE);
                            imgHeader.setVisibility(View.VISIBLE);
                            imgLogo.setVisibility(View.GONE);
                            lblTitle.setVisibility(View.VISIBLE);
                            lblTitle.setText("Payment");
                            btnBack.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btnMenuPromo:
                            showSecondaryView();
                            TodayPromoFragment todayPromoFragment = TodayPromoFragment.newInstance("", "");
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.secondaryContent, todayPromoFragment)
                                    .commit();
                            // Promo and Help hide the toolbar and header entirely; logo, title and
                            // back-button visibility stay as the previous page left them.
                            viewToolbar.setVisibility(View.GONE);
                            imgHeader.setVisibility(View.GONE);
                            break;
                        case R.id.btnMenuCredit:
                            showSecondaryView();
                            CreditsFragment creditsFragment = CreditsFragment.newInstance(false, "");
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.secondaryContent, creditsFragment)
                                    .commit();

                            viewToolbar.setVisibility(View.VISIBLE);
                            imgHeader.setVisibility(View.VISIBLE);
                            imgLogo.setVisibility(View.GONE);
                            lblTitle.setVisibility(View.VISIBLE);
                            lblTitle.setText("Credits");
                            btnBack.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btnMenuAccount:
                            showSecondaryView();
                            AccountFragment accountFragment = AccountFragment.newInstance("", "");
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.secondaryContent, accountFragment)
                                    .commit();
                            viewToolbar.setVisibility(View.VISIBLE);
                            imgHeader.setVisibility(View.VISIBLE);
                            imgLogo.setVisibility(View.GONE);
                            lblTitle.setVisibility(View.VISIBLE);
                            lblTitle.setText("Account");
                            btnBack.setVisibility(View.VISIBLE);
                            break;
                        case R.id.btnMenuHelp:
                            showSecondaryView();
                            HelpFragment helpFragment = HelpFragment.newInstance("", "");
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.secondaryContent, helpFragment)
                                    .commit();
                            viewToolbar.setVisibility(View.GONE);
                            imgHeader.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        };
        findViewById(R.id.btnMenuHome).setOnClickListener(leftMenuClickListener);
        findViewById(R.id.btnMenuCurrentTrip).setOnClickListener(leftMenuClickListener);
        findViewById(R.id.btnMenuHistory).setOnClickListener(leftMenuClickListener);
        findViewById(R.id.btnMenuPromo).setOnClickListener(leftMenuClickListener);
        findViewById(R.id.btnMenuPayment).setOnClickListener(leftMenuClickListener);
        findViewById(R.id.btnMenuCredit).setOnClickListener(leftMenuClickListener);
        findViewById(R.id.btnMenuAccount).setOnClickListener(leftMenuClickListener);
        findViewById(R.id.btnMenuHelp).setOnClickListener(leftMenuClickListener);

        // Loads a fresh pickup fragment and clears the shared pickup position and address.
        initMainFragment();

        // FirstOpen is cleared right after the welcome screen starts, so
        // it shows at most once per install. commit() writes synchronously.
        SharedPreferences pref = getSharedPreferences("Booking", MODE_PRIVATE);
        // The default of true makes a missing key count as a first open.
        boolean firstOpen = pref.getBoolean("FirstOpen", true);
        if (firstOpen) {
            startActivity(new Intent(this, WelcomeActivity.class));
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("FirstOpen", false);
            editor.commit();
        }

        // This listener holds only until showSecondaryView or showMainView replaces it.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.hideKeyboard(MainActivity.this);
                getSupportFragmentManager().popBackStack();
            }
        });

        // Counts every onCreate of this activity and stores the new count at once. The rate screen
        // opens only when the count equals exactly 20. The 20th onCreate reads 19, stores 20 and
        // starts RateActivity. The 21st reads 20 and stores 21, so the screen does not open again.
        int OpenTime = pref.getInt("OpenTime", 0);
        OpenTime++;

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("OpenTime", OpenTime);
        editor.commit();
        if (OpenTime == 20) {
            startActivity(new Intent(this, RateActivity.class));
        }

        // Hidden at start; updateMenu(true), called from showCurrentTrip, shows it and hides Home
        // in its place.
        findViewById(R.id.btnMenuCurrentTrip).setVisibility(View.GONE);

        // The listener below can only hide the back button, and only while the pickup screen is on
        // show.
        getSupportFragmentManager().addOnBackStackChangedListener(getListener());

        // Starts the pending-trip polling loop, which keeps running until a pending trip is found
        // or this activity is destroyed.
        getCurrentTrip();
    }

    /**
     * Puts a new GPSTracker into App on every call, including each onResume. Returns true when
     * location is available and either a non-zero coordinate was read or the permission is already
     * granted. It requests the permission with request code 2 only when both coordinates read 0
     * and the permission is missing. If location cannot be obtained, it shows the settings alert
     * and returns false. Example: latitude 0, longitude 0 and permission granted gives true.
     */
    public Boolean checkLocationPermission() {
        Boolean is_permissionAllowed = false;

        App.getInstance().gps = new GPSTracker(getApplicationContext());
        if (App.getInstance().gps.canGetLocation()) {
            if (App.getInstance().gps.getLatitude() == 0 && App.getInstance().gps.getLongitude() == 0
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), GPSTracker.mPermission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{GPSTracker.mPermission},
                        2);
            } else {
                is_permissionAllowed = true;
            }
        } else {
            App.getInstance().gps.showSettingsAlert(MainActivity.this);
        }
        return is_permissionAllowed;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The returned flag is not used here; the call matters for its side effects, the tracker
        // refresh, permission request or settings alert.
        checkLocationPermission();
    }

    /**
     * Shows exactly one of Home and Current Trip in the drawer, chosen by the flag.
     */
    public void updateMenu(Boolean is_currentTrip) {
        LinearLayout btnMenuHome = findViewById(R.id.btnMenuHome);
        LinearLayout btnMenuCurrentTrip = findViewById(R.id.btnMenuCurrentTrip);
        if (is_currentTrip) {
            btnMenuHome.setVisibility(View.GONE);
            btnMenuCurrentTrip.setVisibility(View.VISIBLE);
        } else {
            btnMenuHome.setVisibility(View.VISIBLE);
            btnMenuCurrentTrip.setVisibility(View.GONE);
        }
    }

    /**
     * Also called from the polling callback, so it sets selectedPage and the menu itself instead
     * of relying on the drawer listener. The poll may answer after this activity was stopped, so
     * the transaction allows state loss and the trip shows when the person comes back.
     */
    public void showCurrentTrip() {
        selectedPage = R.id.btnMenuCurrentTrip;
        updateMenu(true);
        showSecondaryView();
        CurrentTripFragment currentTripFragment = CurrentTripFragment.newInstance("", "");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.secondaryContent, currentTripFragment)
                .commitAllowingStateLoss();

        viewToolbar.setVisibility(View.VISIBLE);
        imgHeader.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.VISIBLE);
        lblTitle.setVisibility(View.GONE);
        btnBack.setVisibility(View.VISIBLE);
    }

    /**
     * Sets selectedPage itself, so it gives the same result when called from outside the drawer
     * listener. It uses commit(), which throws IllegalStateException if the activity has already
     * saved its state; showCurrentTrip allows state loss instead.
     */
    public void showHistory() {
        selectedPage = R.id.btnMenuHistory;
        showSecondaryView();

        TripHistoryFragment tripHistoryFragment = TripHistoryFragment.newInstance("", "");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.secondaryContent, tripHistoryFragment)
                .commit();

        viewToolbar.setVisibility(View.VISIBLE);
        imgHeader.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.GONE);
        lblTitle.setVisibility(View.VISIBLE);
        lblTitle.setText("Trips");
        btnBack.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps only the containers and points the back button at the drawer. It leaves selectedPage,
     * the fragment and the toolbar to the caller.
     */
    public void showSecondaryView() {
        secondaryContent.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_layout.openDrawer(drawer_menu);
            }
        });
    }

    /**
     * Resets selectedPage to Home and puts the drawer back in no-trip mode, so the Home entry
     * shows again. The back button pops the back stack. It is INVISIBLE, so it still takes up its
     * space, while the pickup fragment is in mainContent, and VISIBLE over any other fragment
     * there.
     */
    public void showMainView() {
        selectedPage = R.id.btnMenuHome;
        updateMenu(false);
        mainContent.setVisibility(View.VISIBLE);
        secondaryContent.setVisibility(View.GONE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().popBackStack();
            }
        });
        viewToolbar.setVisibility(View.VISIBLE);
        imgHeader.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.VISIBLE);
        lblTitle.setVisibility(View.GONE);

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.mainContent);
        if (f instanceof PickupFragment) {
            btnBack.setVisibility(View.INVISIBLE);
        } else {
            btnBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the shared pickup position and address before the new pickup fragment is created. It
     * does not change selectedPage, so callers outside onCreate must keep that field in step.
     */
    public void initMainFragment() {
        secondaryContent.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
        App.getInstance().pickupPos = null;
        App.getInstance().pickupAddress = "";
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainContent, PickupFragment.newInstance("", ""))
                .commit();
        viewToolbar.setVisibility(View.VISIBLE);
        imgHeader.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.VISIBLE);
        lblTitle.setVisibility(View.GONE);
        btnBack.setVisibility(View.INVISIBLE);
    }

    /**
     * On any page but Home, back opens the drawer instead of leaving. On Home with the pickup
     * fragment on show, the activity exits only on a second press within 2000 ms. Example: presses
     * at 0 and 1500 ms exit; presses at 0 and 2500 ms only re-arm the flag and show the toast
     * again. On Home with any other fragment in mainContent, back pops the back stack.
     */
    @Override
    public void onBackPressed() {
        if (selectedPage != R.id.btnMenuHome) {
            doubleBackToExitPressedOnce = false;
            drawer_layout.openDrawer(drawer_menu);
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.mainContent);
            if (f instanceof PickupFragment) {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                } else {
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            } else {
                doubleBackToExitPressedOnce = false;
                getSupportFragmentManager().popBackStack();
            }
        }
    }


    private FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();

                // The visibility check keeps this from touching the back button while a secondary
                // page covers mainContent; showing the button again is left to showMainView.
                if (manager != null && mainContent.getVisibility() == View.VISIBLE) {
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.mainContent);
                    if (f instanceof PickupFragment) {
                        btnBack.setVisibility(View.INVISIBLE);
                    }

                }
            }
        };

        return result;
    }

    /**
     * Posts user_id with trip_status "Pending" to App.CURRENT_TRIP. A network failure, status
     * false, an empty data array or a JSON error in the response schedules another poll through
     * runLoop. A JSONException while building params sends nothing and schedules nothing, so
     * polling ends there.
     */
    private void getCurrentTrip() {
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", App.getInstance().userModel.user_id);
            params.put("trip_status", "Pending");

            WebService.getInstance().callApiJsonTextParamByJsonData(
                    MainActivity.this,
                    App.CURRENT_TRIP,
                    params,
                    true,
                    new WebService.WebServiceCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            runLoop();
                        }

                        @Override
                        public void onResponse(JSONObject resultRoot) {
                            try {
                                Boolean status = resultRoot.getBoolean("status");
                                if (status) {

                                    JSONArray historyData = resultRoot.getJSONArray("data");

                                    // A pending trip exists: show it and stop polling
                                    if (historyData.length() > 0) {
                                        try {
                                            // The catch-all keeps an error while dismissing the
                                            // HUD from stopping the trip screen from showing.
                                            if (kProgressHUD.isShowing()) {
                                                kProgressHUD.dismiss();
                                            }
                                        } catch (Exception e) {
                                        }
                                        showCurrentTrip();
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                // A response missing "status" or "data" is logged here and falls
                                // through to runLoop, so the poll is tried again.
                                e.printStackTrace();
                            }
                            runLoop();
                        }
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Next poll runs 2000 ms later on a Handler for the calling thread's looper. Each round
     * schedules at most one follow-up, and polling ends when this activity is destroyed, also when
     * it is recreated.
     */
    void runLoop() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delayed task fires. Only a DESTROYED state stops the loop, so a
                // stopped but live activity keeps polling and can still switch to the trip page.
                if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED)
                    getCurrentTrip();
            }
        }, 2000);
    }

    /**
     * Sets up the Zendesk SDK from three string resources and gives it an anonymous identity built
     * from the current user's first name and email.
     */
    private void initializeZendesk() {
        ZendeskConfig.INSTANCE.init(getApplicationContext(),
                getString(R.string.com_zendesk_sdk_url),
                getString(R.string.com_zendesk_sdk_identifier),
                getString(R.string.com_zendesk_sdk_clientIdentifier));

        ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder()
                .withNameIdentifier(App.getInstance().userModel.first_name)
                .withEmailIdentifier(App.getInstance().userModel.email)
                .build());

    }
}
