/*
 * Robolectric tests that drive MainActivity and its booking, promo, credits, flight-detail and
 * payment screens through the Harness helper. Each test creates its own rider at a map position
 * with zero or more card numbers, clicks views, types into fields and waits on conditions. It then
 * checks on-screen text and images, state on the App singleton, and how often each backend call
 * was asked, including offline runs with App.MAX_RETRIES retries. The card form is a separate
 * EditPaymentActivity, so small static helpers pause and resume MainActivity around it the way a
 * covering screen would.
 */
package com.mobile.taxibooking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewFlipper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mobile.taxibooking.ui.Activity.EditPaymentActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.TripDetailActivity;
import com.mobile.taxibooking.ui.Fragment.BookingTripFragment;
import com.mobile.taxibooking.ui.Fragment.FlightDetailFragment;
import com.mobile.taxibooking.ui.Fragment.TripHistoryFragment;
import com.mobile.taxibooking.ui.Model.PaymentModel;
import com.mobile.taxibooking.ui.Utility.App;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 13 to 17: booking, promo code, credits, flight details and payment methods. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * JUnit runs this after every test, including a failing one, so whatever Harness.settle waits
     * out is finished before the next test builds its rider.
     */
    @After
    public void settle() throws Exception {
        Harness.settle();
    }

    /**
     * Ordinary city coordinates for most tests; JFK_LAT and JFK_LNG put the rider at the airport
     * so that the pickup address resolves to it and the flight form is required.
     */
    static final double LAT = 40.7580, LNG = -73.9855; // Times Square
    static final double JFK_LAT = 40.6413, JFK_LNG = -73.7781;

    /**
     * Waits until the list has an adapter and the shared progress HUD is hidden before counting,
     * so a list that is still loading is not read as empty; an empty result really returns 0.
     */
    static int rows(final RecyclerView list) {
        Harness.await(() -> list.getAdapter() != null && !MainActivity.kProgressHUD.isShowing());
        return list.getAdapter().getItemCount();
    }

    /** Another screen opens over the main screen, which pauses, and later closes, which resumes it. */
    static void covered(Activity main) {
        // Only the pause reaches MainActivity; the activity that covers it is fetched separately
        // with Harness.next.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    }

    /**
     * Tests wait on the card list's row count only after this resume, so the count is read after
     * the main screen is live again.
     */
    static void uncovered(Activity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /**
     * Clicks Done, waits until the form is finishing, and only then resumes MainActivity, in the
     * order a real return from the form would follow.
     */
    static void done(EditPaymentActivity edit, MainActivity main) {
        edit.findViewById(R.id.btnDone).performClick();
        Harness.await(edit::isFinishing);
        uncovered(main);
    }

    /**
     * Returns the trip detail screen that Harness.bookedTripDetail reports once the booking button
     * has been clicked.
     */
    static TripDetailActivity book(MainActivity main, View root) {
        root.findViewById(R.id.btnBooking).performClick();
        return Harness.bookedTripDetail();
    }

    @Test
    public void bookingFlipsVehiclesShowsThePrimaryCardAndPlacesTheTrip() throws Exception {
        // Two cards are given and the later one, 4242, is the one shown on the booking screen as
        // the primary card.
        MainActivity main = Harness.rider(LAT, LNG, "5555555555554444", "4242424242424242");
        View root = Harness.bookingScreen(main, "Empire State", null);
        ViewFlipper vehicles = (ViewFlipper) root.findViewById(R.id.vFliper);
        assertEquals(3, vehicles.getChildCount());
        assertEquals("Start", Harness.text(vehicles.getCurrentView(), R.id.lblType));
        assertEquals("***4242", Harness.text(root, R.id.lblCard));
        assertEquals(R.mipmap.visa, Harness.image(root, R.id.imgCard));
        assertTrue(Harness.text(root, R.id.btnBooking).matches("Request \\w+ Start"));
        // The Start ETA is the baseline that the other vehicles' ETAs are measured against.
        int eta = Integer.parseInt(Harness.text(root, R.id.lblMin));

        root.findViewById(R.id.btnNext).performClick();
        assertEquals("Class", Harness.text(vehicles.getCurrentView(), R.id.lblType));
        // The minutes and unit labels are joined for the check, so a Start ETA of 5 must read "7
        // mins" for Class.
        assertEquals(eta + 2 + " mins", Harness.text(root, R.id.lblMin) + " " + Harness.text(root, R.id.lblTimeUnit));
        // Two steps back from Class land on Extension, so stepping back past Start wraps around to
        // the last vehicle; with a baseline of 5 Extension shows 9.
        root.findViewById(R.id.btnLast).performClick();
        root.findViewById(R.id.btnLast).performClick();
        assertEquals("Extension", Harness.text(vehicles.getCurrentView(), R.id.lblType));
        assertEquals(eta + 4, Integer.parseInt(Harness.text(root, R.id.lblMin)));

        // After booking, the main screen has switched to the Trips page as well as opening the
        // detail screen.
        TripDetailActivity detail = book(main, root);
        assertEquals("Chevrolet Suburban", Harness.text(detail, R.id.lblCarname));
        assertEquals("Trips", Harness.text(main, R.id.lblTitle));
        assertTrue(Harness.page(main) instanceof TripHistoryFragment);
    }

    @Test
    public void bookingTheServerRefusesShowsItsMessage() throws Exception {
        MainActivity main = Harness.rider(LAT, LNG, "4242424242424242");
        View root = Harness.bookingScreen(main, "Empire State", null);
        // The card is removed meanwhile (from another device): the backend declines it.
        String cardId = Harness.call(main, App.GET_CARD, new JSONObject().put("user_id", App.getInstance().userModel.user_id))
                .getJSONObject("data").keys().next();
        // The card ID is the first key of the data object that GET_CARD returns, and deleting it
        // straight through the backend leaves the booking screen still showing the card.
        Harness.call(main, App.DELETE_CARD, new JSONObject().put("user_id", App.getInstance().userModel.user_id).put("card_id", cardId));
        root.findViewById(R.id.btnBooking).performClick();
        assertEquals("The card was declined. Please check your payment method.", Harness.awaitMessage());
        // A declined booking starts no trip detail screen and leaves the booking fragment in
        // place.
        assertEquals(null, Harness.lastStarted(TripDetailActivity.class.getName()));
        assertTrue(Harness.fragment(main, "BookingTripFragment") != null);
    }

    @Test
    public void withoutACardBookingAddsOneAndChoosesIt() throws Exception {
        MainActivity main = Harness.rider(LAT, LNG);
        View root = Harness.bookingScreen(main, "Empire State", null);
        // With no card the booking button asks for a payment method instead of requesting a ride,
        // and the card button is hidden.
        assertEquals("Add Payment", Harness.text(root, R.id.btnBooking));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btnCard).getVisibility());

        root.findViewById(R.id.btnBooking).performClick();
        View payment = Harness.awaitFragment(main, "PaymentFragment").getView();
        RecyclerView cards = (RecyclerView) payment.findViewById(R.id.my_recycler_view);
        assertEquals(0, rows(cards));
        payment.findViewById(R.id.btnAdd).performClick();
        covered(main);
        EditPaymentActivity edit = Harness.next(EditPaymentActivity.class);
        View form = edit.getWindow().getDecorView();
        // The first digit is typed on its own before the full number replaces it.
        Harness.type(form, R.id.txtCardNumber, "5");
        Harness.type(form, R.id.txtCardNumber, "5555555555554444");
        Harness.type(form, R.id.txtMMYY, "1230");
        Harness.type(form, R.id.txtCVV, "123");
        Harness.type(form, R.id.txtZIP, "10001");
        done(edit, main);
        // The new card shows up in the same list instance only after the form has closed and the
        // main screen has resumed.
        assertEquals(1, rows(cards));

        // Choosing the card closes the payment list and returns to booking, which now shows its
        // last four digits and the Mastercard image.
        Harness.row(cards, 0).performClick();
        Harness.await(() -> Harness.fragment(main, "PaymentFragment") == null);
        assertEquals("***4444", Harness.text(root, R.id.lblCard));
        assertEquals(R.mipmap.mastercardimg, Harness.image(root, R.id.imgCard));
        assertTrue(Harness.text(root, R.id.btnBooking).matches("Request \\w+ Start"));
    }

    @Test
    public void promoCodeDiscountsThePricesAndAWrongCodeIsRefused() throws Exception {
        MainActivity main = Harness.rider(LAT, LNG, "4242424242424242");
        View root = Harness.bookingScreen(main, "Empire State", null);
        // With no credits on the account the credit button is gone and the promo button is offered
        // instead; the credits test shows the reverse.
        assertEquals(View.GONE, root.findViewById(R.id.btnCredit).getVisibility());
        root.findViewById(R.id.btnPromo).performClick();
        View promo = Harness.awaitFragment(main, "PromoFragment").getView();
        // With nothing typed, the refusal text differs from the one a wrong code gets below.
        promo.findViewById(R.id.btnNext).performClick();
        assertEquals("Promo code is eiter expired, used or incorrect.", Harness.awaitMessage());
        Harness.type(promo, R.id.txtPromo, "NOPE");
        promo.findViewById(R.id.btnNext).performClick();
        assertEquals("Promo code is either expired, used or incorrect.", Harness.awaitMessage());
        // Offline the code is sent twice more.
        Harness.offline("apply_promocode");
        promo.findViewById(R.id.btnNext).performClick();
        // askedAfterRetries counts the first request plus each retry.
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries("apply_promocode"));
        Harness.settle();
        // The promo fragment is kept so that its pending work can be checked after it has closed.
        Fragment promoScreen = Harness.fragment(main, "PromoFragment");

        Harness.type(promo, R.id.txtPromo, "NYC10");
        promo.findViewById(R.id.btnNext).performClick();
        Harness.await(() -> Harness.fragment(main, "PromoFragment") == null);
        ViewFlipper vehicles = (ViewFlipper) root.findViewById(R.id.vFliper);
        // The Start fare is the $10 minimum: less the $10 discount it is kept at $1.
        assertEquals("10.00", App.getInstance().bookingVehicleModels.get(0).rate_total);
        assertEquals("$1", Harness.text(vehicles.getChildAt(0), R.id.lblNewPrice));
        assertEquals("$10", Harness.text(vehicles.getChildAt(0), R.id.lblOrgPrice));
        assertTrue(vehicles.getChildAt(0).findViewById(R.id.lblOrgPrice).isShown());
        float fare = Float.parseFloat(App.getInstance().bookingVehicleModels.get(1).rate_total);
        // The Class fare is shown less $10, with two decimals and a trailing ".00" dropped: a fare
        // of 25.00 formats as "$15.00" and shows "$15", while 25.50 shows "$15.50".
        assertEquals(String.format("$%.2f", fare - 10).replace(".00", ""), Harness.text(vehicles.getChildAt(1), R.id.lblNewPrice));

        TripDetailActivity detail = book(main, root);
        // The trip detail carries the discounted Start price, not the $10 fare.
        assertEquals("$1", Harness.text(detail, R.id.lblPrice));
        // The promo screen's keyboard timer ended with it.
        assertEquals(0, Harness.pending(promoScreen));
    }

    @Test
    public void creditsAreAddedListedAndSpentOnABooking() throws Exception {
        MainActivity main = Harness.rider(LAT, LNG, "4242424242424242");
        View credits = Harness.openPage(main, R.id.btnMenuCredit);
        RecyclerView list = (RecyclerView) credits.findViewById(R.id.myRecyclerView);
        assertEquals(0, rows(list));
        Harness.type(credits, R.id.txtPromoCode, "R5");
        credits.findViewById(R.id.btnAdd).performClick();
        // R5 is refused with the input prompt, while NOPE5 gets the not-valid message; neither
        // adds a row.
        assertEquals("Please input the credit code", Harness.awaitMessage());
        Harness.type(credits, R.id.txtPromoCode, "NOPE5");
        credits.findViewById(R.id.btnAdd).performClick();
        assertEquals("This credit code is not valid.", Harness.awaitMessage());
        Harness.type(credits, R.id.txtPromoCode, "RIDE5");
        credits.findViewById(R.id.btnAdd).performClick();
        // A valid code adds one row with a 5.00 balance, leaves it unchecked and clears the input
        // field.
        Harness.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("5.00", Harness.text(Harness.row(list, 0), R.id.lblBalance));
        assertFalse(Harness.row(list, 0).findViewById(R.id.imgCheck).isShown());
        assertEquals("", Harness.text(credits, R.id.txtPromoCode));

        main.findViewById(R.id.btnMenuHome).performClick();
        View root = Harness.bookingScreen(main, "Empire State", null);
        // Once a credit exists the promo button is gone, so promo and credit are not offered
        // together.
        assertEquals(View.GONE, root.findViewById(R.id.btnPromo).getVisibility());
        root.findViewById(R.id.btnCredit).performClick();
        RecyclerView choices = (RecyclerView) Harness.awaitFragment(main, "CreditsFragment").getView().findViewById(R.id.myRecyclerView);
        assertEquals(1, rows(choices));
        assertEquals("RIDE5", Harness.text(Harness.row(choices, 0), R.id.lblCode));
        Harness.row(choices, 0).performClick();
        Harness.await(() -> Harness.fragment(main, "CreditsFragment") == null);
        View start = ((ViewFlipper) root.findViewById(R.id.vFliper)).getChildAt(0);
        // The $10 Start fare less the $5 credit shows "$5" with "$10" as the original price.
        assertEquals("$5 $10", Harness.text(start, R.id.lblNewPrice) + " " + Harness.text(start, R.id.lblOrgPrice));

        TripDetailActivity detail = book(main, root);
        assertEquals("$5", Harness.text(detail, R.id.lblPrice));
        // After the booking the credit is applied: spent, it leaves the list.
        Harness.await(() -> Harness.page(main) instanceof TripHistoryFragment);
        // A fresh credits page, loaded after the booking, lists no rows.
        assertEquals(0, rows((RecyclerView) Harness.openPage(main, R.id.btnMenuCredit).findViewById(R.id.myRecyclerView)));

        // Offline the list is asked for twice more; left, the page leaves nothing running.
        Harness.openPage(main, R.id.btnMenuHelp);
        // The credits page is left first, so reopening it while offline issues a new GET_CREDIT
        // request.
        Harness.offline(App.GET_CREDIT);
        Harness.openPage(main, R.id.btnMenuCredit);
        Fragment page = Harness.page(main);
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries(App.GET_CREDIT));
        Harness.openPage(main, R.id.btnMenuHelp);
        // Time is moved on 200 ms so that any timer the left page scheduled would have come due
        // before its pending count is read.
        Harness.later(200);
        assertEquals(0, Harness.pending(page));
    }

    @Test
    public void airportPickupNeedsFlightDetailsBeforeBooking() throws Exception {
        MainActivity main = Harness.rider(JFK_LAT, JFK_LNG, "4242424242424242");
        // Offline, the credits and the airlines are each asked for twice more, and the flight form
        // opens once.
        Harness.offline(App.GET_CREDIT, "get_world_airlines");
        // The rider's destination here is Times Square, while the pickup is the airport.
        View root = Harness.bookingScreen(main, "Times Square", null);
        assertEquals(1 + App.MAX_RETRIES, Harness.askedAfterRetries(App.GET_CREDIT));
        assertEquals(1 + App.MAX_RETRIES, Harness.asked("get_world_airlines"));
        // Instances are counted rather than looked up by tag, which shows the retries opened no
        // second form.
        int forms = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            forms += fragment instanceof FlightDetailFragment ? 1 : 0;
        }
        assertEquals(1, forms);
        Harness.settle();
        Harness.forgetStarted();
        // The pickup address comes from the JFK coordinates, which is what makes flight details
        // required.
        assertTrue(App.getInstance().pickupAddress.startsWith("John F. Kennedy International Airport"));
        // The flight form opens by itself; left without details, the booking is refused, and the
        // form's timers end with it.
        Fragment form = Harness.awaitFragment(main, "FlightDetailFragment");
        main.findViewById(R.id.btnBack).performClick();
        Harness.await(() -> Harness.fragment(main, "FlightDetailFragment") == null);
        // The clock is moved on so that the closed form's timers would have fired if they were
        // still scheduled.
        Harness.later(200);
        assertEquals(0, Harness.pending(form));
        root.findViewById(R.id.btnBooking).performClick();
        assertEquals("Please enter flight information.", Harness.awaitMessage());

        root.findViewById(R.id.btnFlight).performClick();
        View flight = Harness.awaitFragment(main, "FlightDetailFragment").getView();
        RecyclerView airlines = (RecyclerView) flight.findViewById(R.id.recyclerView);
        // The airline list is read only once it has all 12 rows that the fake backend returns.
        Harness.await(() -> airlines.getAdapter() != null && airlines.getAdapter().getItemCount() == 12);
        // The flight form checks the name first, then the number, then the number's length.
        flight.findViewById(R.id.btnNext).performClick();
        assertEquals("Please provide your Flight Name.", Harness.awaitMessage());
        flight.findViewById(R.id.btnFlightName).performClick();
        assertTrue(flight.findViewById(R.id.viewFlightList).isShown());
        assertEquals("Delta Air Lines", Harness.text(Harness.row(airlines, 1), R.id.lblFlight));
        Harness.row(airlines, 1).performClick();
        assertEquals("Delta Air Lines", Harness.text(flight, R.id.txtFlightName));
        assertFalse(flight.findViewById(R.id.viewFlightList).isShown());
        flight.findViewById(R.id.btnNext).performClick();
        assertEquals("Please provide your Flight Number.", Harness.awaitMessage());
        // Nine characters, one over the limit of 8 named in the message.
        Harness.type(flight, R.id.txtFlightNumber, "123456789");
        flight.findViewById(R.id.btnNext).performClick();
        assertEquals("Flight Number should be less or equal than 8", Harness.awaitMessage());

        // The agreement starts checked; unchecking it sets App.flightAccept to false, and the
        // booking still goes through below.
        assertEquals(R.mipmap.check, Harness.image(flight, R.id.imgAgree));
        flight.findViewById(R.id.btnAgree).performClick();
        assertEquals(R.mipmap.uncheck, Harness.image(flight, R.id.imgAgree));
        assertFalse(App.getInstance().flightAccept);
        Harness.type(flight, R.id.txtFlightNumber, "DL1234");
        flight.findViewById(R.id.btnNext).performClick();
        Harness.await(() -> Harness.fragment(main, "FlightDetailFragment") == null);
        // The flight code ends as DL, which matches both the airline row chosen and the prefix of
        // the flight number.
        assertEquals("DL", App.getInstance().flightCode);
        book(main, root);
    }

    @Test
    @Config(instrumentedPackages = "io.card.payment") // card.io's classes carry no stack map frames for a JVM
    public void paymentMethodsAreListedAddedByScanEditedAndDeleted() throws Exception {
        MainActivity main = Harness.rider(LAT, LNG, "5555555555554444", "4242424242424242");
        View payment = Harness.openPage(main, R.id.btnMenuPayment);
        RecyclerView cards = (RecyclerView) payment.findViewById(R.id.my_recycler_view);
        // The card given last, 4242, sits in the second row and is the only one marked primary.
        assertEquals(2, rows(cards));
        assertEquals("***4242", Harness.text(Harness.row(cards, 1), R.id.lblCardNumber));
        assertTrue(Harness.row(cards, 1).findViewById(R.id.lblPrimary).isShown());
        assertFalse(Harness.row(cards, 0).findViewById(R.id.lblPrimary).isShown());

        payment.findViewById(R.id.btnAdd).performClick();
        covered(main);
        EditPaymentActivity edit = Harness.next(EditPaymentActivity.class);
        View form = edit.getWindow().getDecorView();
        assertEquals("Add Payment", Harness.text(form, R.id.lblTitle));
        form.findViewById(R.id.imgTakeCard).performClick();
        // The scan is checked through the intent that was last started, and it must ask card.io to
        // require an expiry date.
        Intent scan = Harness.lastStarted(CardIOActivity.class.getName());
        assertTrue(scan.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false));
        shadowOf(edit).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("6011111111111117", 7, 2031, "321", "94105", null)));
        // Expiry month 7 and year 2031 fill the field as "0731", a two-digit month followed by the
        // last two digits of the year.
        assertEquals("6011111111111117 0731 321 94105", Harness.text(form, R.id.txtCardNumber) + " " + Harness.text(form, R.id.txtMMYY)
                + " " + Harness.text(form, R.id.txtCVV) + " " + Harness.text(form, R.id.txtZIP));
        // The leading 6 selects the Discover image.
        assertEquals(R.mipmap.discover, Harness.image(form, R.id.imgCard));
        form.findViewById(R.id.viewPrimary).performClick();
        done(edit, main);
        // Marked primary on the form, the new third card takes the primary mark from 4242, and
        // with three cards listed the add button is gone.
        Harness.await(() -> cards.getAdapter().getItemCount() == 3);
        assertTrue(Harness.row(cards, 2).findViewById(R.id.lblPrimary).isShown());
        assertFalse(Harness.row(cards, 1).findViewById(R.id.lblPrimary).isShown());
        assertEquals(View.GONE, payment.findViewById(R.id.btnAdd).getVisibility());

        Harness.row(cards, 2).performClick();
        covered(main);
        edit = Harness.next(EditPaymentActivity.class);
        form = edit.getWindow().getDecorView();
        // The security code is not shown again: it is typed to save.
        assertEquals("Edit Payment 6***1117 0731 ", Harness.text(form, R.id.lblTitle) + " " + Harness.text(form, R.id.txtCardNumber) + " "
                + Harness.text(form, R.id.txtMMYY) + " " + Harness.text(form, R.id.txtCVV));
        Harness.type(form, R.id.txtCVV, "321");
        Harness.type(form, R.id.txtZIP, "10002");
        done(edit, main);
        // The save must finish before the card is reopened; otherwise the ZIP read back could be
        // the old one.
        Harness.await(() -> !MainActivity.kProgressHUD.isShowing());
        Harness.row(cards, 2).performClick();
        covered(main);
        edit = Harness.next(EditPaymentActivity.class);
        assertEquals("10002", Harness.text(edit, R.id.txtZIP));
        edit.findViewById(R.id.lblDelete).performClick();
        Harness.await(edit::isFinishing);
        uncovered(main);
        Harness.await(() -> cards.getAdapter().getItemCount() == 2);
        // Deleting the primary card passes the primary mark to the first remaining row, and at two
        // cards the add button returns.
        assertTrue(Harness.row(cards, 0).findViewById(R.id.lblPrimary).isShown());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.btnAdd).getVisibility());

        // Offline: a card form closed while its save waits to be sent again sends nothing more, and
        // neither does the payment page left while its list waits.
        payment.findViewById(R.id.btnAdd).performClick();
        covered(main);
        edit = Harness.next(EditPaymentActivity.class);
        Harness.type(edit, R.id.txtCardNumber, "5555555555554444");
        Harness.type(edit, R.id.txtMMYY, "1230");
        Harness.type(edit, R.id.txtCVV, "123");
        Harness.type(edit, R.id.txtZIP, "10001");
        Harness.offline(App.SAVE_CARD, App.GET_CARD);
        edit.findViewById(R.id.btnDone).performClick();
        // The form is closed right after Done, while the save is still waiting to be retried.
        Harness.close(edit);
        assertEquals(1, Harness.askedAfterRetries(App.SAVE_CARD));
        uncovered(main);
        // Resuming the main screen asks for the card list once before the page is left.
        Harness.await(() -> Harness.asked(App.GET_CARD) == 1 && !MainActivity.kProgressHUD.isShowing());
        Harness.openPage(main, R.id.btnMenuHelp);
        assertEquals(1, Harness.askedAfterRetries(App.GET_CARD));
    }

    @Test
    public void cardFormTellsTheTypeByTheFirstDigitAndChecksEachField() {
        // The form reads the card to edit from App.selectedEditPayment, so an empty PaymentModel
        // opens it as a blank form.
        App.getInstance().selectedEditPayment = new PaymentModel();
        EditPaymentActivity edit = Harness.show(EditPaymentActivity.class, null);
        View form = edit.getWindow().getDecorView();
        EditText number = (EditText) form.findViewById(R.id.txtCardNumber);
        EditText cvv = (EditText) form.findViewById(R.id.txtCVV);
        // Each row holds a first digit, the expected card image, the longest number the field
        // accepts and the longest CVV.
        int[][] types = {{3, R.mipmap.americanexp, 15, 4}, {4, R.mipmap.visa, 16, 3}, {5, R.mipmap.mastercardimg, 16, 3},
                {6, R.mipmap.discover, 16, 3}, {9, R.mipmap.card_blank, 17, 4}};
        for (int[] kind : types) {
            number.setText("" + kind[0]);
            // Twenty characters are set, so the length checks show the field cut them down: 15
            // digits for a leading 3, and 17 for an unknown leading 9.
            number.setText(kind[0] + "0000000000000000000");
            cvv.setText("123456");
            assertEquals(kind[1], Harness.image(form, R.id.imgCard));
            assertEquals(kind[2], number.length());
            assertEquals(kind[3], cvv.length());
        }
        // Clearing the number disables the CVV field and brings back the blank card image.
        number.setText("");
        assertFalse(cvv.isEnabled());
        assertEquals(R.mipmap.card_blank, Harness.image(form, R.id.imgCard));

        // Each field is checked in turn; an American Express card has 15 digits and a 4-digit CVV.
        String[][] steps = {{"3782822463", "", "", "", App.CARD_LENGTH_ERR}, {"378282246310005", "", "", "", App.EXPIRE_MISSING},
                {"378282246310005", "123", "", "", App.EXPIRE_INCOMPLETE}, {"378282246310005", "1330", "", "", App.EXPIRE_INCOMPLETE},
                {"378282246310005", "0120", "", "", App.EXPIRE_INCOMPLETE}, {"378282246310005", "1230", "", "", App.CVV_MISSING},
                {"378282246310005", "1230", "123", "", App.CVV_INCOMPLETE}, {"378282246310005", "1230", "1234", "", App.ZIP_MISSING},
                {"378282246310005", "1230", "1234", "1", App.ZIP_INCOMPLETE}};
        for (String[] step : steps) {
            number.setText(step[0]);
            // The number and CVV are set directly, while the expiry and ZIP go through
            // Harness.type; Done is clicked after each row and must show that row's message.
            Harness.type(form, R.id.txtMMYY, step[1]);
            cvv.setText(step[2]);
            Harness.type(form, R.id.txtZIP, step[3]);
            form.findViewById(R.id.btnDone).performClick();
            assertEquals(step[4], Harness.awaitMessage());
        }
    }
}
