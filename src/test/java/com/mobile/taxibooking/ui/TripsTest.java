/*
 * Tests the Trips pages, Trip Detail, Assistance, cancelling, support and Current Trip against the
 * stub server through Harness. Riders are made with Harness.rider or with the two-step SMS sign-in
 * in demoRider, trips are booked with Harness.bookTrip, and each test then clicks through the
 * screens, following each start with Harness.next. The helpers share the MainActivity and read the
 * App.getInstance() fields the app fills as screens open (selectedHistory, selectedCurrentTrip,
 * pickupAddress). Current Trip polls every 2 s, so tests move the scheduler with Harness.later and
 * wait for selectedCurrentTrip to change before reading the map and labels; Harness.offline and
 * the asked counts check how often the server is called.
 */
package com.mobile.taxibooking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mobile.taxibooking.ui.Activity.AssistanceActivity;
import com.mobile.taxibooking.ui.Activity.CancelTripActivity;
import com.mobile.taxibooking.ui.Activity.CancelledTripActivity;
import com.mobile.taxibooking.ui.Activity.ContactDriverActivity;
import com.mobile.taxibooking.ui.Activity.LandingActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.TripDetailActivity;
import com.mobile.taxibooking.ui.Fragment.CurrentTripFragment;
import com.mobile.taxibooking.ui.Fragment.SubHistory1Fragment;
import com.mobile.taxibooking.ui.Fragment.SubHistory2Fragment;
import com.mobile.taxibooking.ui.Model.CurrentTripModel;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Jobs 18 to 21: trips, trip detail, assistance (cancelling and support) and the current trip.
 * Trips are booked through the app's booking screens; a trip booked for now moves on with real
 * time (the stub server's TRIP_STAGE_SECONDS per stage), which the current-trip tests follow.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {

    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    public void settle() throws Exception {
        Harness.settle();
    }

    static final String DESTINATION = "Central Park";
    static final double LAT = 40.758, LNG = -73.9855; // Times Square

    /** The demo rider, signed in by the code the backend sends; it has two completed trips. */
    static MainActivity demoRider() throws Exception {
        Harness.gpsFix(LAT, LNG);
        LandingActivity landing = Harness.start(LandingActivity.class);
        JSONObject params = new JSONObject().put("country_code", "1").put("phone", "5551234567");
        // Sign-in is two SIGNIN calls on the same params: the first, with the phone only, makes
        // the server send a code; the second adds that code, read back through Harness.smsCode,
        // and its data object is stored as the user before MainActivity opens.
        Harness.call(landing, App.SIGNIN, params);
        params.put("code", Harness.smsCode("5551234567"));
        App.getInstance().userModel.setUserData(Harness.call(landing, App.SIGNIN, params).getJSONObject("data"));
        return Harness.show(MainActivity.class, null);
    }

    static void menu(MainActivity main, int item) {
        main.findViewById(R.id.btnMenu).performClick();
        main.findViewById(item).performClick();
        // The condition holds from the start, so the await returns after its first check.
        Harness.await(() -> true);
    }

    /** The list of a tab of the Trips page. */
    static Fragment tab(MainActivity main, int tab) {
        // Harness.page gives the fragment now on the main page; each Trips tab is a child fragment
        // in its container, scheduledContent or historyContent.
        return Harness.page(main).getChildFragmentManager().findFragmentById(tab);
    }

    /** The rows a tab lists once its answer has come, laid out as on a phone screen. */
    static List<View> rows(final MainActivity main, final int tab) {
        // The adapter is set only once the tab's answer has come, so this wait tells "no answer
        // yet" apart from an empty list.
        Harness.await(() -> ((RecyclerView) tab(main, tab).getView().findViewById(R.id.myRecyclerView)).getAdapter() != null);
        RecyclerView list = (RecyclerView) tab(main, tab).getView().findViewById(R.id.myRecyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Harness.row lays row i out so that isShown and the texts work on it as on a screen.
            rows.add(Harness.row(list, i));
        }
        return rows;
    }

    /** The support form as it opens: a message typed and sent; returns the request the desk got. */
    static JSONObject contactSupport(String email) throws Exception {
        // nanoTime makes the message unique, so the match below finds this request even when the
        // desk holds others for the same email.
        String message = "Please call me back " + System.nanoTime();
        Harness.sendToSupport(message);
        // The desk is searched by email, then by exact description; with no match the test fails
        // naming the message it sent.
        JSONArray requests = new JSONObject(Harness.get("desk/requests?email=" + email)).getJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            if (requests.getJSONObject(i).getString("description").equals(message)) {
                return requests.getJSONObject(i);
            }
        }
        throw new AssertionError("the desk has no request " + message);
    }

    /** Current Trip, which the main screen's poll opens for a trip under way, with its route drawn. */
    static CurrentTripFragment currentTrip(final MainActivity main) {
        // Two seconds reach the main screen's poll, which must place CurrentTripFragment in
        // secondaryContent for a trip under way.
        Harness.later(2000);
        Harness.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.secondaryContent) instanceof CurrentTripFragment);
        CurrentTripFragment fragment = (CurrentTripFragment) main.getSupportFragmentManager().findFragmentById(R.id.secondaryContent);
        final GoogleMap map = Harness.map(fragment);
        // One polyline means the route is drawn; markers and camera are read only after that.
        Harness.await(() -> map.getPolylines().size() == 1);
        return fragment;
    }

    /** Moves the clock to Current Trip's next poll and waits for its answer. */
    static void nextPoll() {
        // The poll stores a new object in selectedCurrentTrip, so a reference change, not equals,
        // marks that the answer to the poll 2 s later has come.
        final Object before = App.getInstance().selectedCurrentTrip;
        Harness.later(2000);
        Harness.await(() -> App.getInstance().selectedCurrentTrip != before);
    }

    @Test
    public void tripsListScheduledTripsSoonestFirstBehindShowAll() throws Exception {
        // A new rider at LAT, LNG with a card, so both tabs start empty.
        MainActivity main = Harness.rider(LAT, LNG, "4242424242424242");
        List<String> vouchers = new ArrayList<>();
        // Books five down to one days ahead at 09:30, each voucher put at the front, so vouchers
        // ends soonest first: index 0 is tomorrow's trip, index 4 the one five days out.
        for (int days = 5; days >= 1; days--) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, days);
            day.set(Calendar.HOUR_OF_DAY, 9);
            day.set(Calendar.MINUTE, 30);
            vouchers.add(0, Harness.bookTrip(main, DESTINATION, day));
        }
        // After booking the app shows Trips, on the Scheduled tab.
        assertEquals("Trips", Harness.text(main, R.id.lblTitle));
        List<View> rows = rows(main, R.id.scheduledContent);
        // Five trips are booked, but the tab lists four until Show all is pressed.
        assertEquals(4, rows.size());
        assertTrue(rows.get(0).isShown());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        List<String> first = Harness.texts(rows.get(0));
        // Soonest first: row 0's first text ends with tomorrow as month/day/year followed by 09:30
        // AM.
        assertTrue(first.toString(), first.get(0).endsWith(String.format("%1$tm/%1$td/%1$tY 09:30 AM", tomorrow)));
        assertEquals(App.getInstance().pickupAddress, first.get(1));
        assertEquals(3, first.size()); // no status text on a pending trip
        View showAll = tab(main, R.id.scheduledContent).getView().findViewById(R.id.btnAll);
        assertTrue(showAll.isShown());
        showAll.performClick();
        // Show all hides itself once pressed and the list grows to all five.
        assertFalse(showAll.isShown());
        rows = rows(main, R.id.scheduledContent);
        assertEquals(5, rows.size());

        main.findViewById(R.id.btnHistory).performClick();
        assertTrue(rows(main, R.id.historyContent).isEmpty());
        assertTrue(Harness.texts(main).contains("No past trips"));
        main.findViewById(R.id.btnScheduled).performClick();
        // Row 4 is the trip five days out, so the detail must carry vouchers.get(4).
        rows.get(4).performClick();
        TripDetailActivity detail = Harness.next(TripDetailActivity.class);
        assertEquals(vouchers.get(4), "" + App.getInstance().selectedHistory.voucher_no);
        assertTrue(Harness.text(detail, R.id.lblDestination).startsWith(DESTINATION));
    }

    @Test
    public void tripDetailFromHistoryShowsTheTrip() throws Exception {
        MainActivity main = demoRider();
        menu(main, R.id.btnMenuHistory);
        assertEquals("Trips", Harness.text(main, R.id.lblTitle));
        // The demo rider has no scheduled trips, so that tab shows its empty text.
        assertTrue(rows(main, R.id.scheduledContent).isEmpty());
        assertTrue(Harness.texts(main).contains("No scheduled trips"));
        main.findViewById(R.id.btnHistory).performClick();
        List<View> rows = rows(main, R.id.historyContent);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).isShown());
        // Newest first, with its status.
        assertEquals(Arrays.asList("$31.75", "Completed"), Harness.texts(rows.get(0)).subList(2, 4));
        rows.get(0).performClick();
        TripDetailActivity detail = Harness.next(TripDetailActivity.class);
        List<String> shown = Harness.texts(detail);
        // The date line is a weekday name, two spaces, a dash, three spaces, then MM/dd/yyyy hh:mm
        // and AM or PM.
        assertTrue(shown.get(0), shown.get(0).matches("\\w+day  -   \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));
        assertEquals(Arrays.asList("Grand Central Terminal, 89 E 42nd St, New York, NY 10017, USA", "Brooklyn, NY, USA",
                "Lincoln Continental", "$31.75", "Credit Card ***4242", "Get help"), shown.subList(1, 7));
        detail.findViewById(R.id.btnGetHelp).performClick();
        Harness.next(AssistanceActivity.class);

        // Left for another page, the Trips page takes its two lists with it; offline, each list
        // is asked for twice more.
        menu(main, R.id.btnMenuPayment);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof SubHistory1Fragment || fragment instanceof SubHistory2Fragment);
        }
        Harness.offline(App.GET_HISTORY);
        menu(main, R.id.btnMenuHistory);
        // Each of the two lists sends one request plus MAX_RETRIES retries while offline; with
        // MAX_RETRIES at 2, for example, that is 2 × 3 = 6.
        assertEquals(2 * (1 + App.MAX_RETRIES), Harness.askedAfterRetries(App.GET_HISTORY));
    }

    @Test
    public void cancellingAPendingTripFromItsDetailEndsOnTheCancelledScreen() throws Exception {
        MainActivity main = Harness.rider(LAT, LNG, "4242424242424242");
        String voucher = Harness.bookTrip(main, DESTINATION, null);
        // Trip detail opens right after booking with the booked trip.
        TripDetailActivity detail = Harness.bookedTripDetail();
        assertEquals(voucher, "" + App.getInstance().selectedHistory.voucher_no);
        assertTrue(Harness.text(detail, R.id.lblDestination).startsWith(DESTINATION));
        detail.findViewById(R.id.btnGetHelp).performClick();
        Harness.next(AssistanceActivity.class).findViewById(R.id.btnCancel).performClick();
        // Offline, then closed while the retry waits, the cancel screen sends nothing more.
        CancelTripActivity offline = Harness.next(CancelTripActivity.class);
        // With CANCEL_TRIP failing, Yes sends one request; the screen is closed before the retry
        // runs, so the count after retries must stay 1.
        Harness.offline(App.CANCEL_TRIP);
        offline.findViewById(R.id.btnYes).performClick();
        Harness.close(offline);
        assertEquals(1, Harness.askedAfterRetries(App.CANCEL_TRIP));
        Harness.settle();
        detail.findViewById(R.id.btnGetHelp).performClick();
        Harness.next(AssistanceActivity.class).findViewById(R.id.btnCancel).performClick();
        Harness.next(CancelTripActivity.class).findViewById(R.id.btnYes).performClick();
        assertTrue(Harness.texts(Harness.next(CancelledTripActivity.class)).contains("Your trip has been cancelled.\nStatus: Cancelled"));
        // The trip is now among the past ones.
        menu(main, R.id.btnMenuPayment);
        menu(main, R.id.btnMenuHistory);
        main.findViewById(R.id.btnHistory).performClick();
        assertEquals("Cancelled", Harness.texts(rows(main, R.id.historyContent).get(0)).get(3));
    }

    @Test
    public void completedTripCannotBeCancelledSoTheRiderContactsSupport() throws Exception {
        MainActivity main = demoRider();
        menu(main, R.id.btnMenuHistory);
        main.findViewById(R.id.btnHistory).performClick();
        // Row 1 is the older of the two completed trips, since history lists newest first.
        rows(main, R.id.historyContent).get(1).performClick();
        TripDetailActivity detail = Harness.next(TripDetailActivity.class);
        detail.findViewById(R.id.btnGetHelp).performClick();
        Harness.next(AssistanceActivity.class).findViewById(R.id.btnCancel).performClick();
        Harness.next(CancelTripActivity.class).findViewById(R.id.btnYes).performClick();
        // Yes on a completed trip brings this message instead of the cancelled screen.
        assertEquals("The booking you are attemption to cancel has been completed as Completed. Please contact support for assistance.", Harness.awaitMessage());
        detail.findViewById(R.id.btnGetHelp).performClick();
        Harness.next(AssistanceActivity.class).findViewById(R.id.btnContact).performClick();
        // The support request names the trip's voucher in its subject and carries the rider's
        // name, and the phone as +1 followed by the sign-in number.
        JSONObject request = contactSupport("demo@example.com");
        assertEquals("Booking Issue for voucher1004", request.getString("subject"));
        assertEquals("Demo Rider", request.getString("name"));
        assertTrue(request.getString("additional_info").contains("Sender Mobile : +15551234567"));
    }

    @Test
    public void currentTripShowsDriverCarAndRouteThenCancels() throws Exception {
        MainActivity main = Harness.rider(LAT, LNG, "4242424242424242");
        Harness.bookTrip(main, DESTINATION, null);
        // Asked for directly: the first current trip gives the driver and vehicle values the page
        // is checked against.
        JSONObject trip = Harness.call(main, App.CURRENT_TRIP, new JSONObject().put("user_id", App.getInstance().userModel.user_id))
                .getJSONArray("data").getJSONObject(0);
        CurrentTripFragment fragment = currentTrip(main);
        View root = fragment.getView();
        GoogleMap map = Harness.map(fragment);
        // The route runs from the pickup to the destination: markers 0 and 1 sit on its first and
        // last points, and the last point is the destination's coordinates.
        LatLng start = map.getPolylines().get(0).getPoints().get(0), end = map.getPolylines().get(0).getPoints().get(map.getPolylines().get(0).getPoints().size() - 1);
        assertEquals(Arrays.asList(start, end), Arrays.asList(map.getMarkers().get(0).getPosition(), map.getMarkers().get(1).getPosition()));
        assertEquals(new LatLng(40.7829, -73.9654), end);
        // The next poll adds the car and the camera follows it.
        nextPoll();
        // The car is marker 2; the camera targets it at zoom 16.
        assertEquals(3, map.getMarkers().size());
        assertEquals(map.getMarkers().get(2).getPosition(), map.getCameraPosition().target);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals(App.getInstance().pickupAddress, Harness.text(root, R.id.lblPickup));
        assertEquals("Driver En Route", Harness.text(root, R.id.lblState));
        assertTrue(Harness.text(root, R.id.lblTime).matches("\\d+ mins?"));
        // The page shows the driver's name with each space as a line break.
        assertEquals(trip.getString("driver_name").replace(" ", "\n"), Harness.text(root, R.id.lblDriverName));
        assertEquals(trip.getString("vehicle_make") + " " + trip.getString("vehicle_model"), Harness.text(root, R.id.lblVehicleInfo));
        assertEquals(trip.getString("vehicle_license_plate"), Harness.text(root, R.id.lblVehicleLicense));

        String phone = trip.getString("driver_phone");
        root.findViewById(R.id.btnContact).performClick();
        ContactDriverActivity contact = Harness.next(ContactDriverActivity.class);
        assertTrue(Harness.texts(contact).contains(phone));
        contact.findViewById(R.id.btnCall).performClick();
        // Call opens the dialer with a tel: URI; Message opens an SMS with smsto:, both to the
        // driver's phone.
        assertEquals("tel:" + phone, Harness.lastStarted(Intent.ACTION_DIAL).getDataString());
        root.findViewById(R.id.btnContact).performClick();
        Harness.next(ContactDriverActivity.class).findViewById(R.id.btnMessage).performClick();
        assertEquals("smsto:" + phone, Harness.lastStarted(Intent.ACTION_SENDTO).getDataString());

        // A trip still pending: Cancel or Get Help offers the cancelling.
        root.findViewById(R.id.btnCancel).performClick();
        Harness.next(AssistanceActivity.class).findViewById(R.id.btnCancel).performClick();
        Harness.next(CancelTripActivity.class).findViewById(R.id.btnYes).performClick();
        assertTrue(Harness.texts(Harness.next(CancelledTripActivity.class)).contains("Your trip has been cancelled.\nStatus: Cancelled"));
        // The next poll must read the cancelled state.
        nextPoll();
        assertEquals("Trip Canceled", Harness.text(root, R.id.lblState));
        // A fare that is not a number is kept as none.
        assertEquals(0, new CurrentTripModel(new JSONObject().put("fare_price", "")).fare_price, 0);
        // Closed while it asks for its pickup, the page drops the answer that comes after: the main
        // thread runs task by task until the trip's answer has asked for the pickup.
        Object shown = App.getInstance().selectedCurrentTrip;
        // showCurrentTrip starts a new fetch; the loop runs the main looper one task at a time,
        // sleeping 10 ms while it is idle so network answers can arrive, until selectedCurrentTrip
        // changes or 1500 rounds pass, stopping while the pickup answer is still to come.
        main.showCurrentTrip();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1500 && App.getInstance().selectedCurrentTrip == shown; i++) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue(App.getInstance().selectedCurrentTrip != shown);
        // With the trip's answer handled, the page is replaced by History at once, and later(0)
        // then lets the pickup answer reach a page no longer shown, which must not throw.
        Harness.answersQueued();
        main.showHistory();
        main.getSupportFragmentManager().executePendingTransactions();
        Harness.later(0);
    }

    @Test
    public void carIsFollowedThroughTheStagesAndARideUnderWayGoesToSupport() throws Exception {
        MainActivity main = Harness.rider(LAT, LNG, "4242424242424242");
        String voucher = Harness.bookTrip(main, DESTINATION, null);
        CurrentTripFragment fragment = currentTrip(main);
        View root = fragment.getView();
        GoogleMap map = Harness.map(fragment);
        // The first poll adds the car as marker 2, whose position is the starting point below.
        nextPoll();
        // Poll by poll until the ride is under way: the state texts in turn, the car moving (but
        // not while the driver waits at the pickup) with the camera on it, and the ETA falling.
        List<String> states = new ArrayList<>();
        List<Integer> minutes = new ArrayList<>();
        boolean movedEnRoute = false, movedRiding = false;
        LatLng car = map.getMarkers().get(2).getPosition();
        // Ends once the car has moved while Picked Up and two or more ETAs are read, or after 300
        // polls.
        for (int i = 0; i < 300 && !(movedRiding && minutes.size() > 1); i++) {
            // Real time must pass here, since the stub server moves stages in real seconds, not in
            // scheduler time.
            Thread.sleep(200);
            nextPoll();
            String state = Harness.text(root, R.id.lblState);
            LatLng now = map.getMarkers().get(2).getPosition();
            // A state's first poll may move the car onto the pickup; later Arrived polls must
            // leave it where it is.
            boolean first = !states.contains(state);
            if (first) {
                states.add(state);
            }
            movedEnRoute |= !now.equals(car) && state.equals("Driver En Route");
            if (state.equals("Your Driver has Arrived")) {
                assertTrue(first || now.equals(car));
                assertFalse(root.findViewById(R.id.lblTime).isShown());
            }
            if (state.equals("Picked Up")) {
                // A move counts as riding only from the second Picked Up poll on, when an earlier
                // ETA exists.
                movedRiding |= !now.equals(car) && !minutes.isEmpty();
                // lblTime reads like "12 mins"; the number before the space is kept.
                minutes.add(Integer.parseInt(Harness.text(root, R.id.lblTime).split(" ")[0]));
            }
            assertEquals(now, map.getCameraPosition().target);
            car = now;
        }
        assertEquals(Arrays.asList("Driver En Route", "Your Driver has Arrived", "Picked Up"), states);
        assertTrue(movedEnRoute && movedRiding);
        // The ETA must not grow from the first Picked Up reading to the last, so 12 then 9 passes.
        assertTrue(minutes.toString(), minutes.get(minutes.size() - 1) <= minutes.get(0));
        // A person dragging the map stops the following for a few seconds.
        LatLng dragged = new LatLng(40.7, -74.0);
        // A gesture puts the camera on the dragged point; polls every half second until it returns
        // to the car, which must take more than 3 s and under 10 s.
        map.moveByGesture(dragged);
        long dragTime = System.currentTimeMillis();
        nextPoll();
        assertEquals(dragged, map.getCameraPosition().target);
        while (map.getCameraPosition().target.equals(dragged)) {
            assertTrue(System.currentTimeMillis() - dragTime < 10000);
            Thread.sleep(500);
            nextPoll();
        }
        assertTrue(System.currentTimeMillis() - dragTime > 3000);

        // A ride under way is past cancelling: Cancel or Get Help opens the support form.
        root.findViewById(R.id.btnCancel).performClick();
        assertEquals("Booking Issue for voucher" + voucher, contactSupport(App.getInstance().userModel.email).getString("subject"));
        // Left for another page during the ride, Current Trip asks no more.
        Harness.watch();
        nextPoll();
        menu(main, R.id.btnMenuHelp);
        Harness.later(2000);
        Harness.settle();
        assertEquals(1, Harness.asked(App.CURRENT_TRIP));
        assertEquals(0, Harness.pending(fragment));
    }
}
