/*
 * Drives the signed-in main screen under Robolectric against the test server through Harness: each
 * test reaches a rider's pickup page, then moves between pages by clicking views and waiting for
 * the fragment it expects. Small helpers read the fragment in mainContent as the current page,
 * find rows of an AddressAdapter list by type and main address, and compare map points within a
 * tolerance. The field main holds the screen under test, and every helper that reads it needs it
 * set first. After each test, settle lets requests still in flight finish before the next test
 * starts.
 */
package com.mobile.taxibooking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.mobile.taxibooking.ui.Activity.LandingActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.RateActivity;
import com.mobile.taxibooking.ui.Activity.WelcomeActivity;
import com.mobile.taxibooking.ui.Adapter.AddressAdapter;
import com.mobile.taxibooking.ui.Fragment.AccountFragment;
import com.mobile.taxibooking.ui.Fragment.AutoAddressFragment;
import com.mobile.taxibooking.ui.Fragment.BookingTripFragment;
import com.mobile.taxibooking.ui.Fragment.CreditsFragment;
import com.mobile.taxibooking.ui.Fragment.CurrentTripFragment;
import com.mobile.taxibooking.ui.Fragment.DestinationFragment;
import com.mobile.taxibooking.ui.Fragment.FavoriteFragment;
import com.mobile.taxibooking.ui.Fragment.HelpFragment;
import com.mobile.taxibooking.ui.Fragment.PaymentFragment;
import com.mobile.taxibooking.ui.Fragment.PickupFragment;
import com.mobile.taxibooking.ui.Fragment.TodayPromoFragment;
import com.mobile.taxibooking.ui.Fragment.TripHistoryFragment;
import com.mobile.taxibooking.ui.Model.AddressModel;
import com.mobile.taxibooking.ui.Model.BookingTimeModel;
import com.mobile.taxibooking.ui.Model.BookingVehicleModel;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 8 to 12: the main screen, pickup, address search, home/work favourites and destination. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Runs after every test, including a failing one. Harness.settle also empties the set of
     * endpoints that offline() made fail, so one test's network failures never carry into the
     * next.
     */
    @After
    public void settle() throws Exception {
        Harness.settle();
    }

    /**
     * Points the test server resolves. Tests compare camera targets, markers and route ends
     * against them through near().
     */
    static final LatLng TIMES_SQUARE = new LatLng(40.7580, -73.9855);
    static final LatLng GRAND_CENTRAL = new LatLng(40.7527, -73.9772);
    static final LatLng BROADWAY = new LatLng(40.7359, -73.9911); // a street: no address
    static final LatLng LAGUARDIA = new LatLng(40.7769, -73.8740);
    static final LatLng PHILADELPHIA = new LatLng(39.8744, -75.2424); // outside the covered area
    /**
     * The exact text the server's reverse geocoding gives for TIMES_SQUARE. pickupShown waits for
     * it, so any change to it makes each test that starts at Times Square time out after 15 s.
     */
    static final String TIMES_SQUARE_ADDRESS = "Times Square, Manhattan, NY 10036, USA";

    /**
     * Read by top, label and click, so each test sets it before calling them. The first test
     * reassigns it to a fresh, backgrounded activity before bookTrip.
     */
    MainActivity main;

    /** The signed-in main screen at Times Square, its pickup map centred on the GPS point. */
    PickupFragment atTimesSquare() throws Exception {
        // signedIn grants the location permission, sets a GPS fix at the point, signs up a new
        // account through the landing screen and builds MainActivity.
        main = Harness.signedIn(TIMES_SQUARE.latitude, TIMES_SQUARE.longitude);
        return pickupShown();
    }

    /**
     * Also used after the permission is granted or the page is rebuilt, so it assumes the GPS fix
     * is at Times Square.
     */
    PickupFragment pickupShown() {
        Harness.later(100); // the map centres on the GPS point 100 ms after it is ready
        Harness.await(() -> label(R.id.lblPickup).equals(TIMES_SQUARE_ADDRESS));
        // The cast is unchecked: whatever page sits in mainContent once the address shows must be
        // a PickupFragment, or this throws ClassCastException.
        return (PickupFragment) top();
    }

    /**
     * The pickup, destination, search, favourite and booking pages replace one another in
     * mainContent. The drawer's pages are read from secondaryContent instead.
     */
    Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    <T extends Fragment> T opened(Class<T> cls) {
        // Polls until the page in mainContent is of the class. Fragment transactions run on the
        // main looper, which await idles between checks.
        Harness.await(() -> cls.isInstance(top()));
        return cls.cast(top());
    }

    /** The text of the view on the top page (or the main screen). */
    String label(int id) {
        // Falls back to the window's decor view while no page is attached or its view is not
        // created yet. Harness.text throws NullPointerException when the id is not under the
        // chosen root.
        View root = top() != null && top().getView() != null ? top().getView() : main.getWindow().getDecorView();
        return Harness.text(root, id);
    }

    /**
     * Only views inside the current page can be clicked; with no page, no view or an id outside
     * the page this throws NullPointerException.
     */
    void click(int id) {
        top().getView().findViewById(id).performClick();
    }

    /**
     * Returns the adapter's own model list, so later reads see updates. While no adapter is set it
     * returns an empty list, so row() gives -1 instead of throwing.
     */
    static List<AddressModel> rows(Fragment page) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.myRecyclerView);
        return list.getAdapter() == null ? new ArrayList<AddressModel>() : ((AddressAdapter) list.getAdapter()).arrayModels;
    }

    /**
     * Returns the first row with both the type and the exact main address, or -1. In these tests
     * type 0 is the Current Address row, 1 the home row, 3 a typed prediction, 5 an airport and 6
     * a past trip.
     */
    static int row(Fragment page, int type, String mainAddress) {
        List<AddressModel> rows = rows(page);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).type == type && rows.get(i).mainAddress.equals(mainAddress)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the row in the list and taps it (or its edit button). */
    static void choose(Fragment page, int type, String mainAddress, boolean edit) {
        // First waits for the row in the data, then for a bound view holder. The position is
        // looked up again on each poll because a late answer can replace the list between polls.
        Harness.await(() -> row(page, type, mainAddress) >= 0);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.myRecyclerView);
        // findViewHolderForAdapterPosition gives null while the row is not yet laid out or bound,
        // so tapping as soon as the data arrives would throw.
        Harness.await(() -> list.findViewHolderForAdapterPosition(row(page, type, mainAddress)) != null);
        // With edit set, the row's btnEdit is tapped instead of the row itself; in the home test
        // this opens the favourite screen for the saved address.
        View item = list.findViewHolderForAdapterPosition(row(page, type, mainAddress)).itemView;
        (edit ? item.findViewById(R.id.btnEdit) : item).performClick();
    }

    /**
     * Both coordinates must agree within 1e-4 degrees, about 11 m of latitude, so small rounding
     * in server or map coordinates still passes.
     */
    static void near(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    /** Opens the destination's search from the destination screen and picks a typed prediction. */
    void destinationBySearch(String typed, String place) {
        // The current page must be DestinationFragment. This opens its search, types, taps the
        // type 3 prediction whose main address equals place, and returns once the destination page
        // is back.
        click(R.id.lblDestination);
        AutoAddressFragment search = opened(AutoAddressFragment.class);
        Harness.typeAddress(search.getView(), typed);
        choose(search, 3, place, false);
        opened(DestinationFragment.class);
    }

    /**
     * Keeps polling while a redraw leaves no route or more than one, then returns the single
     * polyline.
     */
    static Polyline route(GoogleMap map) {
        Harness.await(() -> map.getPolylines().size() == 1);
        return map.getPolylines().get(0);
    }

    @Test
    public void mainScreenDrawerPagesWelcomeRateBackAndPendingTrip() throws Exception {
        // The first open of the main screen starts WelcomeActivity. next() takes its intent, so
        // later lastStarted checks do not see it.
        atTimesSquare();
        Harness.next(WelcomeActivity.class);
        Harness.makeVisible(main); // the drawer slides open frame by frame
        main.findViewById(R.id.btnMenu).performClick();
        // Moves the clock so the drawer animation completes before isDrawerOpen is read.
        Harness.later(1000);
        assertTrue(main.drawer_layout.isDrawerOpen(main.drawer_menu));
        TextView lblTitle = (TextView) main.findViewById(R.id.lblTitle);
        // The three arrays run in step: menu button i opens page shown[i] in secondaryContent with
        // toolbar title titles[i]; null means the toolbar is hidden.
        int[] pages = {R.id.btnMenuHistory, R.id.btnMenuPayment, R.id.btnMenuCredit, R.id.btnMenuAccount, R.id.btnMenuPromo, R.id.btnMenuHelp};
        String[] titles = {"Trips", "Payment", "Credits", "Account", null, null};
        Class<?>[] shown = {TripHistoryFragment.class, PaymentFragment.class, CreditsFragment.class, AccountFragment.class,
                TodayPromoFragment.class, HelpFragment.class};
        for (int i = 0; i < pages.length; i++) {
            main.drawer_layout.openDrawer(main.drawer_menu); // a swipe from the edge
            Harness.later(1000);
            main.findViewById(pages[i]).performClick();
            Harness.later(1000);
            assertFalse(main.drawer_layout.isDrawerOpen(main.drawer_menu));
            assertTrue(shown[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.secondaryContent)));
            assertEquals(View.GONE, main.mainContent.getVisibility());
            // Promo and Help draw their own header: the toolbar is hidden on them.
            assertEquals(titles[i] == null ? View.GONE : View.VISIBLE, main.findViewById(R.id.viewToolbar).getVisibility());
            if (titles[i] != null) {
                assertEquals(titles[i], lblTitle.getText().toString());
            }
        }
        main.findViewById(R.id.btnMenuHome).performClick();
        assertEquals(View.VISIBLE, main.mainContent.getVisibility());
        assertEquals(View.GONE, lblTitle.getVisibility());

        // Back once warns, twice within 2 s leaves.
        main.onBackPressed();
        // Traced: the first Back warns; 2 s later the warning has lapsed, so the second Back only
        // warns again; the third, right after, finishes the screen.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        Harness.later(2000);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // The welcome screen shows on the first open only, the rate screen on the 20th only.
        Harness.started.clear();
        // Each create counts as one more open, starting from the second. started is cleared every
        // pass, so lastStarted sees only that open's intents, and RateActivity must appear on the
        // 20th open alone.
        for (int open = 2; open <= 21; open++) {
            Robolectric.buildActivity(MainActivity.class).create();
            assertNull(Harness.lastStarted(WelcomeActivity.class.getName()));
            assertEquals(open == 20, Harness.lastStarted(RateActivity.class.getName()) != null);
            Harness.started.clear();
        }

        // Turned (recreated) or closed, a main screen polls no more for a pending trip.
        ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
        // Keeps the first instance so the test can check that recreate leaves none of its
        // runnables queued.
        MainActivity before = turned.get();
        turned.recreate();
        // Settling on both sides of the 2 s lets poll requests started in that time finish and
        // hand their answers over before runnables are counted.
        Harness.settle();
        Harness.later(2000);
        Harness.settle();
        assertEquals(0, Harness.pending(before));
        // The new instance keeps exactly one poll waiting; after destroy, none remains.
        assertEquals(1, Harness.pending(turned.get()));
        turned.pause().stop().destroy();
        Harness.later(2000);
        Harness.settle();
        assertEquals(0, Harness.pending(turned.get()));

        // A trip booked for the user (as the booking screen books it) turns the main screen to Current
        // Trip, also while the person is away from the app: it shows on coming back.
        ActivityController<MainActivity> away = Robolectric.buildActivity(MainActivity.class).setup();
        // main becomes the backgrounded instance. bookTrip passes it only as the Context for
        // Harness.call.
        main = away.get();
        // Saving state before stop follows Android's order when the app goes to the background.
        away.pause().saveInstanceState(new Bundle()).stop();
        bookTrip();
        // Each check moves the clock 500 ms so the pending-trip poll falls due while the screen is
        // still stopped.
        Harness.await(() -> {
            Harness.later(500);
            return main.getSupportFragmentManager().findFragmentById(R.id.secondaryContent) instanceof CurrentTripFragment;
        });
        away.restart().resume();
        // The Current Trip page must be resumed together with the activity, not left stopped.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.secondaryContent).isResumed());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnMenuCurrentTrip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnMenuHome).getVisibility());
    }

    @Test
    public void locationIsAskedForAndGpsSettingsOffered() throws Exception {
        // gpsFix grants the permission, and the next line takes it back, so a fix exists but the
        // app may not read it.
        Harness.gpsFix(TIMES_SQUARE.latitude, TIMES_SQUARE.longitude);
        shadowOf(Harness.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.newUser(Harness.start(LandingActivity.class));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        Harness.later(100);
        // The test expects request code 2 for the screen's location permission request.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals("Enter Pick Up", label(R.id.lblPickup));
        // Granted: back on the screen, the map centres on the fix.
        shadowOf(Harness.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming stands for coming back to the screen, where the permission is
        // checked again.
        screen.pause().resume();
        near(TIMES_SQUARE, Harness.map(pickupShown()).getCameraPosition().target);
        // Location off: the settings are offered.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        screen.pause().resume();
        // Accepts the dialog. The settings intent has no component, so lastStarted matches it by
        // action.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.await(() -> Harness.lastStarted(Settings.ACTION_LOCATION_SOURCE_SETTINGS) != null);
    }

    @Test
    public void pickupSearchWithoutAFixOrTheLocationPermissionClosesItsSpinner() throws Exception {
        // The permission but no fix yet: the places around can't be looked up.
        shadowOf(Harness.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // No gpsFix here, so the LocationManager has no location to give.
        Harness.newUser(Harness.start(LandingActivity.class));
        main = Harness.show(MainActivity.class, null);
        // Two passes: first with the permission but no fix, then with the permission denied. Each
        // pass opens the search from the pickup page and pops back.
        for (boolean permission : new boolean[] {true, false}) {
            if (!permission) {
                shadowOf(Harness.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            }
            opened(PickupFragment.class);
            click(R.id.lblPickup);
            AutoAddressFragment search = opened(AutoAddressFragment.class);
            // The spinner must close even though the places around cannot be fetched, or the wait
            // times out.
            Harness.await(() -> row(search, 0, "Current Address") == 0 && !MainActivity.kProgressHUD.isShowing());
            // Only the three fixed rows remain; no nearby place is added.
            assertEquals(3, rows(search).size());
            // Popping is asynchronous; the next pass's opened() waits for the pickup page.
            main.getSupportFragmentManager().popBackStack();
        }
    }

    @Test
    public void pickupAddressDriversMyLocationAndSetPickup() throws Exception {
        PickupFragment pickup = atTimesSquare();
        GoogleMap map = Harness.map(pickup);
        near(TIMES_SQUARE, map.getCameraPosition().target);
        // Nearby drivers on the map, the first one's ETA in whole minutes.
        Harness.await(() -> main.findViewById(R.id.viewDriverTime).getVisibility() == View.VISIBLE);
        // The ETA label must parse as a whole number of minutes; the unit is singular only for
        // exactly 1.
        int minutes = Integer.parseInt(label(R.id.lblMin));
        assertTrue(minutes >= 1);
        assertEquals(minutes == 1 ? "min" : "mins", label(R.id.lblTimeUnit));
        assertFalse(map.getMarkers().isEmpty());

        // Dragging the map looks up the address under its centre.
        map.moveByGesture(GRAND_CENTRAL);
        Harness.await(() -> label(R.id.lblPickup).equals("Grand Central Terminal, 89 E 42nd St, New York, NY 10017, USA"));
        // A street gives no address: the pickup is refused.
        map.moveByGesture(BROADWAY);
        Harness.await(() -> label(R.id.lblPickup).equals("Enter Pick Up"));
        // With the placeholder shown, Set Pickup opens the message screen instead of the
        // destination page.
        click(R.id.btnPickup);
        assertEquals("Please enter a Pick Up Address", Harness.awaitMessage());
        assertTrue(top() instanceof PickupFragment);
        // The drivers are asked for again every 10 s at the map centre: none outside the covered area.
        map.moveByGesture(PHILADELPHIA);
        // Moves the clock one polling interval. The poll at Philadelphia returns no drivers, which
        // must clear the markers and hide the ETA.
        Harness.later(10000);
        Harness.await(() -> map.getMarkers().isEmpty() && main.findViewById(R.id.viewDriverTime).getVisibility() == View.GONE);

        click(R.id.btnMyLocation);
        // Checked at once: My location moves the camera to the fix directly, while the address
        // lookup arrives later.
        near(TIMES_SQUARE, map.getCameraPosition().target);
        Harness.await(() -> label(R.id.lblPickup).equals(TIMES_SQUARE_ADDRESS));
        click(R.id.btnPickup);
        opened(DestinationFragment.class);
        // Set Pickup stores the address and position in the App singleton, where later pages and
        // the booking read them.
        assertEquals(TIMES_SQUARE_ADDRESS, App.getInstance().pickupAddress);
        near(TIMES_SQUARE, App.getInstance().pickupPos);
        assertEquals(View.VISIBLE, main.btnBack.getVisibility());

        // Back from Destination, then away from the app and back three times: one driver poll.
        main.getSupportFragmentManager().popBackStack();
        opened(PickupFragment.class);
        // Three stop/start cycles must not stack driver polls. After settling, the pickup page has
        // one runnable waiting.
        for (int i = 0; i < 3; i++) {
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        }
        Harness.later(200);
        Harness.settle();
        assertEquals(1, Harness.pending(pickup));
        // The address asked for by a pickup screen that is replaced before it comes is dropped, and
        // My location on the new one does nothing before its map is ready.
        map.moveByGesture(GRAND_CENTRAL);
        // later(0) runs the callback of the drag so the lookup is sent. answersQueued then waits
        // until its answer sits on the main queue, without delivering it.
        Harness.later(0);
        Harness.answersQueued();
        // The pickup page is replaced while that answer still waits. executePendingTransactions
        // makes the new page current at once, so the click reaches its My location before its map
        // is ready.
        main.initMainFragment();
        main.getSupportFragmentManager().executePendingTransactions();
        click(R.id.btnMyLocation);
        // Passes only if the queued Grand Central answer does not overwrite the new page's Times
        // Square address.
        pickupShown();
    }

    @Test
    public void addressSearchListsPlacesAndAChoiceMovesTheMap() throws Exception {
        // The demo rider, who has past trips, opens the app.
        Harness.gpsFix(TIMES_SQUARE.latitude, TIMES_SQUARE.longitude);
        // With a stored user, start expects the splash to lead straight to MainActivity, with no
        // landing screen.
        App.getInstance().userModel.setUserData(new JSONObject().put("user_id", Harness.DEMO_USER_ID));
        main = Harness.start(MainActivity.class);
        PickupFragment pickup = pickupShown();
        GoogleMap map = Harness.map(pickup);

        click(R.id.lblPickup);
        AutoAddressFragment search = opened(AutoAddressFragment.class);
        assertEquals("Pick Up Address or Place", label(R.id.lblPageTitle));
        Harness.await(() -> row(search, 3, "Times Square") > 2); // places near the GPS point after the fixed rows
        assertEquals("Current Address", rows(search).get(0).mainAddress);
        assertEquals(1, rows(search).get(1).type);
        assertEquals(2, rows(search).get(2).type);
        // A prediction's second line holds the rest of the address after its main name.
        assertEquals("Manhattan, NY 10036, USA", rows(search).get(row(search, 3, "Times Square")).secondaryAddress);
        // Predictions carry an icon by kind; the hotel gets the hotel picture.
        assertEquals(R.mipmap.hotel, rows(search).get(row(search, 3, "Hotel Edison")).flag);
        // The predictions for text since cut short are dropped: the list stays the short text's.
        Harness.type(search.getView(), R.id.txtAddress, "grand");
        Harness.type(search.getView(), R.id.txtAddress, "gr");
        // Both requests are let finish, "grand" then "gr". The list must reflect the shorter text,
        // so no Grand Central row may show.
        Harness.settle();
        assertEquals(-1, row(search, 3, "Grand Central Terminal"));
        assertEquals("Current Address", rows(search).get(0).mainAddress);
        // Typed text: the predictions, then the matching airports.
        Harness.type(search.getView(), R.id.txtAddress, "lag");
        // The airport row of the same name must come after its prediction row, airports following
        // predictions.
        Harness.await(() -> row(search, 5, "LaGuardia Airport") > row(search, 3, "LaGuardia Airport"));
        assertEquals(R.mipmap.airport, rows(search).get(row(search, 3, "LaGuardia Airport")).flag);
        choose(search, 5, "LaGuardia Airport", false);
        opened(PickupFragment.class);
        assertEquals("LaGuardia Airport LGA - East Elmhurst, NY 11371, USA", label(R.id.lblPickup));
        // Choosing the airport moves the pickup map to its position as well as setting the label.
        near(LAGUARDIA, map.getCameraPosition().target);

        // Current Address goes back to the GPS point and looks its address up.
        click(R.id.lblPickup);
        choose(opened(AutoAddressFragment.class), 0, "Current Address", false);
        opened(PickupFragment.class);
        near(TIMES_SQUARE, map.getCameraPosition().target);
        // Current Address moves the camera first; the address text follows from a new lookup.
        Harness.await(() -> label(R.id.lblPickup).equals(TIMES_SQUARE_ADDRESS));

        // For the destination the list holds the past trips, newest first.
        click(R.id.btnPickup);
        DestinationFragment destination = opened(DestinationFragment.class);
        click(R.id.lblDestination);
        AutoAddressFragment destinations = opened(AutoAddressFragment.class);
        assertEquals("Destination Address or Place", label(R.id.lblPageTitle));
        Harness.await(() -> row(destinations, 6, "John F. Kennedy International Airport") > 2);
        // Past trips come newest first, so in the demo data Grand Central sits above Times Square.
        assertTrue(row(destinations, 6, "Grand Central Terminal") < row(destinations, 6, "Times Square"));
        choose(destinations, 6, "Brooklyn", false);
        opened(DestinationFragment.class);
        assertEquals("Brooklyn NY, USA", label(R.id.lblDestination));
        List<LatLng> route = route(Harness.map(destination)).getPoints();
        // The route ends at the chosen past trip's position.
        near(new LatLng(40.6782, -73.9442), route.get(route.size() - 1));

        // Offline the favourites are asked for twice more; closed, a search leaves nothing running.
        Harness.offline(App.GET_FAVORITE);
        click(R.id.lblDestination);
        AutoAddressFragment offline = opened(AutoAddressFragment.class);
        // askedAfterRetries runs 6 s of due retries. The count is the first request plus each of
        // App.MAX_RETRIES retries.
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries(App.GET_FAVORITE));
        // The spinner must close after the last retry fails.
        assertFalse(MainActivity.kProgressHUD.isShowing());
        main.getSupportFragmentManager().popBackStack();
        opened(DestinationFragment.class);
        Harness.later(200);
        // Once closed, neither this search nor the earlier destination search may leave runnables
        // waiting.
        assertEquals(0, Harness.pending(offline) + Harness.pending(destinations));
    }

    @Test
    public void homeFavouriteIsSavedEditedAndChosen() throws Exception {
        atTimesSquare();
        click(R.id.lblPickup);
        AutoAddressFragment search = opened(AutoAddressFragment.class);
        // With no home saved, row 1 is "Add Home", which opens the favourite screen.
        choose(search, 1, "Add Home", false);
        FavoriteFragment favorite = opened(FavoriteFragment.class);
        assertEquals("Add Home Address", label(R.id.lblPageTitle));
        Harness.type(favorite.getView(), R.id.txtAddress, "350 W");
        choose(favorite, 3, "350 W 42nd St", false);
        opened(AutoAddressFragment.class);
        // The saved home replaces "Add Home" at index 1, its address on the second line.
        Harness.await(() -> row(search, 1, "Home") == 1);
        assertEquals("350 W 42nd St New York, NY 10036, USA", rows(search).get(1).secondaryAddress);

        // The edit button replaces the saved home.
        choose(search, 1, "Home", true);
        favorite = opened(FavoriteFragment.class);
        Harness.type(favorite.getView(), R.id.txtAddress, "120 Broad");
        choose(favorite, 3, "120 Broadway", false);
        opened(AutoAddressFragment.class);
        Harness.await(() -> rows(search).get(1).secondaryAddress.startsWith("120 Broadway"));
        // Read back from the server: a single favourite means the edit replaced the home instead
        // of adding one.
        JSONArray saved = Harness.call(main, App.GET_FAVORITE, new JSONObject().put("user_id", "" + App.getInstance().userModel.user_id)).getJSONArray("data");
        assertEquals(1, saved.length());
        assertEquals("120 Broadway New York, NY 10271, USA", saved.getJSONObject(0).getString("favorite_address"));

        choose(search, 1, "Home", false);
        opened(PickupFragment.class);
        assertEquals("120 Broadway New York, NY 10271, USA", label(R.id.lblPickup));
        // Choosing Home moves the pickup map to the saved address's position.
        near(new LatLng(40.7085, -74.0108), Harness.map(top()).getCameraPosition().target);

        // Offline a chosen place is sent twice more; closed, the favourite screen leaves nothing
        // running.
        click(R.id.lblPickup);
        choose(opened(AutoAddressFragment.class), 1, "Home", true);
        FavoriteFragment offline = opened(FavoriteFragment.class);
        Harness.type(offline.getView(), R.id.txtAddress, "350 W");
        // Failure is switched on only after typing, so the predictions still load and only the
        // update request fails.
        Harness.offline(App.UPDATE_FAVORITE);
        choose(offline, 3, "350 W 42nd St", false);
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries(App.UPDATE_FAVORITE));
        main.getSupportFragmentManager().popBackStack();
        opened(AutoAddressFragment.class);
        Harness.later(200);
        // Both favourite screens opened in this test must leave nothing waiting on the main
        // thread.
        assertEquals(0, Harness.pending(offline) + Harness.pending(favorite));
    }

    @Test
    public void destinationRouteDragNowAndLaterOpenTheBookingScreen() throws Exception {
        atTimesSquare();
        click(R.id.btnPickup);
        DestinationFragment destination = opened(DestinationFragment.class);
        GoogleMap map = Harness.map(destination);
        // Before a destination is set, the map holds only the pickup marker and the Now/Later
        // buttons stay hidden.
        Harness.await(() -> map.getMarkers().size() == 1);
        near(TIMES_SQUARE, map.getMarkers().get(0).getPosition());
        assertEquals(View.GONE, destination.getView().findViewById(R.id.viewButton).getVisibility());

        destinationBySearch("kennedy", "John F. Kennedy International Airport");
        assertEquals("John F. Kennedy International Airport Queens, NY 11430, USA", label(R.id.lblDestination));
        Polyline route = route(map);
        near(TIMES_SQUARE, route.getPoints().get(0));
        near(new LatLng(40.6413, -73.7781), route.getPoints().get(route.getPoints().size() - 1));
        assertEquals(2, map.getMarkers().size());
        Marker target = map.getMarkers().get(1);
        // The pickup marker, at index 0, is fixed; only the destination marker at index 1 can be
        // dragged.
        assertFalse(map.getMarkers().get(0).isDraggable());
        assertEquals(View.VISIBLE, destination.getView().findViewById(R.id.viewButton).getVisibility());

        // Dragging the destination looks its address up and redraws the route.
        assertTrue(map.dragMarker(target, LAGUARDIA));
        Harness.await(() -> label(R.id.lblDestination).equals("LaGuardia Airport, East Elmhurst, NY 11371, USA")
                && map.getPolylines().size() == 1 && map.getPolylines().get(0) != route);
        Polyline redrawn = route(map);
        near(LAGUARDIA, redrawn.getPoints().get(redrawn.getPoints().size() - 1));
        near(LAGUARDIA, App.getInstance().destinationPos);

        // Under a search no drivers are asked for; once it closes they are again, every 10 s.
        Harness.watch();
        click(R.id.lblDestination);
        opened(AutoAddressFragment.class);
        Harness.later(10000);
        main.getSupportFragmentManager().popBackStack();
        opened(DestinationFragment.class);
        // Ten seconds passed under the search with no driver request; once the destination page is
        // back, the next 10 s must bring exactly one.
        assertEquals(0, Harness.asked(App.UPDATE_DRIVER));
        Harness.later(10000);
        Harness.await(() -> Harness.asked(App.UPDATE_DRIVER) == 1);

        // Now: the fares, the cheapest vehicle of each category, on the booking screen.
        click(R.id.btnNow);
        opened(BookingTripFragment.class);
        List<String> kept = new ArrayList<>();
        for (BookingVehicleModel vehicle : App.getInstance().bookingVehicleModels) {
            kept.add(vehicle.rate_vehicle_category + " " + vehicle.rate_vehicle_name);
        }
        // About 10 km: the Prius undercuts the Camry, the Lincoln the Mercedes, the Suburban the van.
        assertEquals("[Start Hybrid, Class Luxury Sedan, Extension SUV]", kept.toString());

        // Later: a date, then a time, then the same search for that time.
        main.getSupportFragmentManager().popBackStack();
        opened(DestinationFragment.class);
        click(R.id.btnLater);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        Harness.chooseDateAndTime(main, tomorrow);
        // The pickup_time the search must carry; Calendar.MONTH counts from 0, hence the +1.
        String when = String.format("%04d-%02d-%02d 09:30:00", tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals("09:30 AM", Harness.text(destination.getView(), R.id.btnTime));
        assertEquals(View.VISIBLE, destination.getView().findViewById(R.id.viewDate).getVisibility());
        assertEquals(View.GONE, destination.getView().findViewById(R.id.viewButton).getVisibility());
        // Once the time is set, the app runs the fare search for that time and opens the booking
        // screen without another tap.
        Harness.await(() -> top() instanceof BookingTripFragment && App.getInstance().bookingVehicleMainData.pickup_time.equals(when));
        assertEquals(3, App.getInstance().bookingVehicleModels.size());
    }

    @Test
    public void destinationMessages() throws Exception {
        atTimesSquare();
        click(R.id.btnPickup);
        DestinationFragment destination = opened(DestinationFragment.class);
        GoogleMap map = Harness.map(destination);
        click(R.id.btnNow);
        // Now and Later both refuse while no destination is set, each with the same message.
        assertEquals("Please enter a Destination Address", Harness.awaitMessage());
        click(R.id.btnLater);
        assertEquals("Please enter a Destination Address", Harness.awaitMessage());

        destinationBySearch("kennedy", "John F. Kennedy International Airport");
        route(map);
        // The destination dragged onto the pickup: the same address.
        map.dragMarker(map.getMarkers().get(1), TIMES_SQUARE);
        Harness.await(() -> label(R.id.lblDestination).equals(TIMES_SQUARE_ADDRESS));
        click(R.id.btnNow);
        // A destination equal to the pickup address is refused by both buttons.
        assertEquals("Please enter your different Address", Harness.awaitMessage());
        click(R.id.btnLater);
        assertEquals("Please enter your different Address", Harness.awaitMessage());
        // Outside the covered area no vehicle is offered.
        map.dragMarker(map.getMarkers().get(1), PHILADELPHIA);
        Harness.await(() -> label(R.id.lblDestination).startsWith("Philadelphia International Airport"));
        click(R.id.btnNow);
        assertEquals("Selected Address is not within our coverage.", Harness.awaitMessage());
        // Outside the covered area the app stays on the destination page after its message.
        assertTrue(top() instanceof DestinationFragment);
        // Offline the fares are asked for twice more.
        Harness.offline("booking_search_request");
        click(R.id.btnNow);
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries("booking_search_request"));
    }

    /** Books an asap trip Times Square to Grand Central with a new card, as the booking screen posts it. */
    void bookTrip() throws Exception {
        // The ids go as strings, as the booking screen posts them.
        String user = "" + App.getInstance().userModel.user_id;
        Harness.saveCard(main, "4242424242424242");
        JSONObject trip = new JSONObject().put("key", App.BOOKING_KEY).put("rider_user_id", user).put("user_id", user)
                .put("pickup_address", TIMES_SQUARE_ADDRESS).put("destination_address", "Grand Central Terminal")
                .put("lat_from", "" + TIMES_SQUARE.latitude).put("long_from", "" + TIMES_SQUARE.longitude)
                .put("lat_to", "" + GRAND_CENTRAL.latitude).put("long_to", "" + GRAND_CENTRAL.longitude).put("asap", "1");
        // The fare search runs first: the first vehicle offered supplies the request id, vehicle
        // id and total that the placement needs.
        JSONObject fares = Harness.call(main, "api/booking_search_request", trip);
        JSONObject vehicle = fares.getJSONArray("data").getJSONObject(0);
        // The pickup time is the current time as BookingTimeModel formats it, matching asap 1; the
        // card details match the card just saved.
        trip.put("request_id", vehicle.getString("rate_request_id")).put("vehicle_fleet_id", vehicle.getString("rate_vehicle_id"))
                .put("fare", vehicle.getString("rate_total")).put("pickup_time", new BookingTimeModel().getStringAsYYYY_MM_DD_HH_MM_SS())
                .put("card_number", "4242424242424242").put("card_cvv", "123").put("exp_date", "122030");
        // Harness.call fails the test unless the placement answer has status true.
        Harness.call(main, "api/booking_placement_request", trip);
    }
}
