package com.mobile.taxibooking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mobile.taxibooking.ui.Activity.EditPaymentActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.TripDetailActivity;
import com.mobile.taxibooking.ui.Adapter.AddressAdapter;
import com.mobile.taxibooking.ui.Fragment.BookingTripFragment;
import com.mobile.taxibooking.ui.Fragment.TripHistoryFragment;
import com.mobile.taxibooking.ui.Model.AddressModel;
import com.mobile.taxibooking.ui.Model.PaymentModel;
import com.mobile.taxibooking.ui.Utility.App;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Jobs 13 to 17: booking, promo code, credits, flight details and payment methods. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    static final double LAT = 40.7580, LNG = -73.9855; // Times Square
    static final double JFK_LAT = 40.6413, JFK_LNG = -73.7781;

    /** A new rider at the point, who has added the given cards (number, primary) first. */
    static MainActivity rider(double lat, double lng, String... cards) throws Exception {
        MainActivity main = Harness.signedIn(lat, lng);
        // The device's own id, which every Android device has and the booking sends.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "8f2d3c4b5a697887");
        for (String number : cards) {
            Harness.call(main, App.SAVE_CARD, new JSONObject().put("user_id", App.getInstance().userModel.user_id)
                    .put("card_name", "Test Rider").put("card_number", number).put("card_type", number.startsWith("4") ? "visa" : "master_card")
                    .put("card_exp", "12/2030").put("card_cvv", "123").put("card_zip_code", "10001").put("card_primary", "1"));
        }
        return main;
    }

    static Fragment fragment(MainActivity main, String tag) {
        Fragment found = main.getSupportFragmentManager().findFragmentByTag(tag);
        return found != null && found.getView() != null ? found : null;
    }

    static Fragment await(final MainActivity main, final String tag) {
        Harness.await(() -> fragment(main, tag) != null);
        return fragment(main, tag);
    }

    /** The page the drawer shows, once it is up. */
    static Fragment page(final MainActivity main) {
        Harness.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.secondaryContent).getView() != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.secondaryContent);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static int rows(final RecyclerView list) {
        Harness.await(() -> list.getAdapter() != null && !MainActivity.kProgressHUD.isShowing());
        return list.getAdapter().getItemCount();
    }

    /** Lays the list out as the screen would and returns the row at the position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Another screen opens over the main screen, which pauses, and later closes, which resumes it. */
    static void covered(Activity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
    }

    static void uncovered(Activity main) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    static void done(EditPaymentActivity edit, MainActivity main) {
        edit.findViewById(R.id.btnDone).performClick();
        Harness.await(edit::isFinishing);
        uncovered(main);
    }

    /** The booking screen as a person reaches it: Set Pickup, the destination searched by name, Now. */
    static View booking(final MainActivity main, final String destination) {
        Harness.later(200);
        final TextView pickup = (TextView) main.findViewById(R.id.lblPickup);
        Harness.await(() -> pickup.getText().length() > 0 && !pickup.getText().toString().equals("Enter Pick Up"));
        main.findViewById(R.id.btnPickup).performClick();
        Fragment dest = await(main, "DestinationFragment");
        dest.getView().findViewById(R.id.lblDestination).performClick();
        Fragment search = await(main, "AutoAddressFragment");
        type(search.getView(), R.id.txtAddress, destination);
        final RecyclerView list = (RecyclerView) search.getView().findViewById(R.id.myRecyclerView);
        final int[] found = {-1};
        Harness.await(() -> {
            List<AddressModel> models = ((AddressAdapter) list.getAdapter()).arrayModels;
            for (int i = 0; i < models.size(); i++) {
                found[0] = models.get(i).mainAddress.startsWith(destination) ? i : found[0];
            }
            return found[0] >= 0;
        });
        row(list, found[0]).performClick();
        final View now = dest.getView().findViewById(R.id.btnNow);
        Harness.await(() -> fragment(main, "AutoAddressFragment") == null && now.isShown());
        now.performClick();
        final View root = await(main, "BookingTripFragment").getView();
        // Ready once the card and the credits have been looked up.
        Harness.await(() -> !text(root, R.id.btnBooking).equals("Book") && !MainActivity.kProgressHUD.isShowing());
        return root;
    }

    static TripDetailActivity book(MainActivity main, View root) {
        root.findViewById(R.id.btnBooking).performClick();
        final TripDetailActivity detail = Harness.next(TripDetailActivity.class);
        Harness.await(() -> text(detail.getWindow().getDecorView(), R.id.lblPickup).equals(App.getInstance().pickupAddress));
        return detail;
    }

    @Test
    public void bookingFlipsVehiclesShowsThePrimaryCardAndPlacesTheTrip() throws Exception {
        MainActivity main = rider(LAT, LNG, "5555555555554444", "4242424242424242");
        View root = booking(main, "Empire State");
        ViewFlipper vehicles = (ViewFlipper) root.findViewById(R.id.vFliper);
        assertEquals(3, vehicles.getChildCount());
        assertEquals("Start", text(vehicles.getCurrentView(), R.id.lblType));
        assertEquals("***4242", text(root, R.id.lblCard));
        assertEquals(R.mipmap.visa, image(root, R.id.imgCard));
        assertEquals("Request Flit Start", text(root, R.id.btnBooking));
        int eta = Integer.parseInt(text(root, R.id.lblMin));

        root.findViewById(R.id.btnNext).performClick();
        assertEquals("Class", text(vehicles.getCurrentView(), R.id.lblType));
        assertEquals(eta + 2 + " mins", text(root, R.id.lblMin) + " " + text(root, R.id.lblTimeUnit));
        root.findViewById(R.id.btnLast).performClick();
        root.findViewById(R.id.btnLast).performClick();
        assertEquals("Extension", text(vehicles.getCurrentView(), R.id.lblType));
        assertEquals(eta + 4, Integer.parseInt(text(root, R.id.lblMin)));

        TripDetailActivity detail = book(main, root);
        assertEquals("Chevrolet Suburban", text(detail.getWindow().getDecorView(), R.id.lblCarname));
        assertEquals("Trips", text(main.getWindow().getDecorView(), R.id.lblTitle));
        assertTrue(page(main) instanceof TripHistoryFragment);
    }

    @Test
    public void bookingTheServerRefusesShowsItsMessage() throws Exception {
        MainActivity main = rider(LAT, LNG, "4242424242424242");
        View root = booking(main, "Empire State");
        // The card is removed meanwhile (from another device): the backend declines it.
        String cardId = Harness.call(main, App.GET_CARD, new JSONObject().put("user_id", App.getInstance().userModel.user_id))
                .getJSONObject("data").keys().next();
        Harness.call(main, App.DELETE_CARD, new JSONObject().put("user_id", App.getInstance().userModel.user_id).put("card_id", cardId));
        root.findViewById(R.id.btnBooking).performClick();
        assertEquals("The card was declined. Please check your payment method.", Harness.awaitMessage());
        assertEquals(null, Harness.lastStarted(TripDetailActivity.class.getName()));
        assertTrue(fragment(main, "BookingTripFragment") != null);
    }

    @Test
    public void withoutACardBookingAddsOneAndChoosesIt() throws Exception {
        MainActivity main = rider(LAT, LNG);
        View root = booking(main, "Empire State");
        assertEquals("Add Payment", text(root, R.id.btnBooking));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btnCard).getVisibility());

        root.findViewById(R.id.btnBooking).performClick();
        View payment = await(main, "PaymentFragment").getView();
        RecyclerView cards = (RecyclerView) payment.findViewById(R.id.my_recycler_view);
        assertEquals(0, rows(cards));
        payment.findViewById(R.id.btnAdd).performClick();
        covered(main);
        EditPaymentActivity edit = Harness.next(EditPaymentActivity.class);
        View form = edit.getWindow().getDecorView();
        type(form, R.id.txtCardNumber, "5");
        type(form, R.id.txtCardNumber, "5555555555554444");
        type(form, R.id.txtMMYY, "1230");
        type(form, R.id.txtCVV, "123");
        type(form, R.id.txtZIP, "10001");
        done(edit, main);
        assertEquals(1, rows(cards));

        row(cards, 0).performClick();
        Harness.await(() -> fragment(main, "PaymentFragment") == null);
        assertEquals("***4444", text(root, R.id.lblCard));
        assertEquals(R.mipmap.mastercardimg, image(root, R.id.imgCard));
        assertEquals("Request Flit Start", text(root, R.id.btnBooking));
    }

    @Test
    public void promoCodeDiscountsThePricesAndAWrongCodeIsRefused() throws Exception {
        MainActivity main = rider(LAT, LNG, "4242424242424242");
        View root = booking(main, "Empire State");
        assertEquals(View.GONE, root.findViewById(R.id.btnCredit).getVisibility());
        root.findViewById(R.id.btnPromo).performClick();
        View promo = await(main, "PromoFragment").getView();
        promo.findViewById(R.id.btnNext).performClick();
        assertEquals("Promo code is eiter expired, used or incorrect.", Harness.awaitMessage());
        type(promo, R.id.txtPromo, "NOPE");
        promo.findViewById(R.id.btnNext).performClick();
        assertEquals("Promo code is either expired, used or incorrect.", Harness.awaitMessage());

        type(promo, R.id.txtPromo, "NYC10");
        promo.findViewById(R.id.btnNext).performClick();
        Harness.await(() -> fragment(main, "PromoFragment") == null);
        ViewFlipper vehicles = (ViewFlipper) root.findViewById(R.id.vFliper);
        // The Start fare is the $10 minimum: less the $10 discount it is kept at $1.
        assertEquals("10.00", App.getInstance().bookingVehicleModels.get(0).rate_total);
        assertEquals("$1", text(vehicles.getChildAt(0), R.id.lblNewPrice));
        assertEquals("$10", text(vehicles.getChildAt(0), R.id.lblOrgPrice));
        assertTrue(vehicles.getChildAt(0).findViewById(R.id.lblOrgPrice).isShown());
        float fare = Float.parseFloat(App.getInstance().bookingVehicleModels.get(1).rate_total);
        assertEquals(String.format("$%.2f", fare - 10).replace(".00", ""), text(vehicles.getChildAt(1), R.id.lblNewPrice));

        TripDetailActivity detail = book(main, root);
        assertEquals("$1", text(detail.getWindow().getDecorView(), R.id.lblPrice));
        // The promo screen's keyboard timer goes on after it has closed.
        Harness.later(6000);
    }

    @Test
    public void creditsAreAddedListedAndSpentOnABooking() throws Exception {
        MainActivity main = rider(LAT, LNG, "4242424242424242");
        main.findViewById(R.id.btnMenuCredit).performClick();
        View credits = page(main).getView();
        RecyclerView list = (RecyclerView) credits.findViewById(R.id.myRecyclerView);
        assertEquals(0, rows(list));
        type(credits, R.id.txtPromoCode, "R5");
        credits.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please input the credit code", Harness.awaitMessage());
        type(credits, R.id.txtPromoCode, "NOPE5");
        credits.findViewById(R.id.btnAdd).performClick();
        assertEquals("This credit code is not valid.", Harness.awaitMessage());
        type(credits, R.id.txtPromoCode, "RIDE5");
        credits.findViewById(R.id.btnAdd).performClick();
        Harness.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("5.00", text(row(list, 0), R.id.lblBalance));
        assertFalse(row(list, 0).findViewById(R.id.imgCheck).isShown());
        assertEquals("", text(credits, R.id.txtPromoCode));

        main.findViewById(R.id.btnMenuHome).performClick();
        View root = booking(main, "Empire State");
        assertEquals(View.GONE, root.findViewById(R.id.btnPromo).getVisibility());
        root.findViewById(R.id.btnCredit).performClick();
        RecyclerView choices = (RecyclerView) await(main, "CreditsFragment").getView().findViewById(R.id.myRecyclerView);
        assertEquals(1, rows(choices));
        assertEquals("RIDE5", text(row(choices, 0), R.id.lblCode));
        row(choices, 0).performClick();
        Harness.await(() -> fragment(main, "CreditsFragment") == null);
        View start = ((ViewFlipper) root.findViewById(R.id.vFliper)).getChildAt(0);
        assertEquals("$5 $10", text(start, R.id.lblNewPrice) + " " + text(start, R.id.lblOrgPrice));

        TripDetailActivity detail = book(main, root);
        assertEquals("$5", text(detail.getWindow().getDecorView(), R.id.lblPrice));
        // After the booking the credit is applied: spent, it leaves the list.
        Harness.await(() -> page(main) instanceof TripHistoryFragment);
        main.findViewById(R.id.btnMenuCredit).performClick();
        assertEquals(0, rows((RecyclerView) page(main).getView().findViewById(R.id.myRecyclerView)));
    }

    @Test
    public void airportPickupNeedsFlightDetailsBeforeBooking() throws Exception {
        MainActivity main = rider(JFK_LAT, JFK_LNG, "4242424242424242");
        View root = booking(main, "Times Square");
        assertTrue(App.getInstance().pickupAddress.startsWith("John F. Kennedy International Airport"));
        // The flight form opens by itself; left without details, the booking is refused.
        await(main, "FlightDetailFragment");
        main.findViewById(R.id.btnBack).performClick();
        Harness.await(() -> fragment(main, "FlightDetailFragment") == null);
        root.findViewById(R.id.btnBooking).performClick();
        assertEquals("Please enter flight information.", Harness.awaitMessage());

        root.findViewById(R.id.btnFlight).performClick();
        View flight = await(main, "FlightDetailFragment").getView();
        RecyclerView airlines = (RecyclerView) flight.findViewById(R.id.recyclerView);
        Harness.await(() -> airlines.getAdapter() != null && airlines.getAdapter().getItemCount() == 12);
        flight.findViewById(R.id.btnNext).performClick();
        assertEquals("Please provide your Flight Name.", Harness.awaitMessage());
        flight.findViewById(R.id.btnFlightName).performClick();
        assertTrue(flight.findViewById(R.id.viewFlightList).isShown());
        assertEquals("Delta Air Lines", text(row(airlines, 1), R.id.lblFlight));
        row(airlines, 1).performClick();
        assertEquals("Delta Air Lines", text(flight, R.id.txtFlightName));
        assertFalse(flight.findViewById(R.id.viewFlightList).isShown());
        flight.findViewById(R.id.btnNext).performClick();
        assertEquals("Please provide your Flight Number.", Harness.awaitMessage());
        type(flight, R.id.txtFlightNumber, "123456789");
        flight.findViewById(R.id.btnNext).performClick();
        assertEquals("Flight Number should be less or equal than 8", Harness.awaitMessage());

        assertEquals(R.mipmap.check, image(flight, R.id.imgAgree));
        flight.findViewById(R.id.btnAgree).performClick();
        assertEquals(R.mipmap.uncheck, image(flight, R.id.imgAgree));
        assertFalse(App.getInstance().flightAccept);
        type(flight, R.id.txtFlightNumber, "DL1234");
        flight.findViewById(R.id.btnNext).performClick();
        Harness.await(() -> fragment(main, "FlightDetailFragment") == null);
        assertEquals("DL", App.getInstance().flightCode);
        book(main, root);
    }

    @Test
    @Config(instrumentedPackages = "io.card.payment") // card.io's classes carry no stack map frames for a JVM
    public void paymentMethodsAreListedAddedByScanEditedAndDeleted() throws Exception {
        MainActivity main = rider(LAT, LNG, "5555555555554444", "4242424242424242");
        main.findViewById(R.id.btnMenuPayment).performClick();
        View payment = page(main).getView();
        RecyclerView cards = (RecyclerView) payment.findViewById(R.id.my_recycler_view);
        assertEquals(2, rows(cards));
        assertEquals("***4242", text(row(cards, 1), R.id.lblCardNumber));
        assertTrue(row(cards, 1).findViewById(R.id.lblPrimary).isShown());
        assertFalse(row(cards, 0).findViewById(R.id.lblPrimary).isShown());

        payment.findViewById(R.id.btnAdd).performClick();
        covered(main);
        EditPaymentActivity edit = Harness.next(EditPaymentActivity.class);
        View form = edit.getWindow().getDecorView();
        assertEquals("Add Payment", text(form, R.id.lblTitle));
        form.findViewById(R.id.imgTakeCard).performClick();
        Intent scan = Harness.lastStarted(CardIOActivity.class.getName());
        assertTrue(scan.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false));
        shadowOf(edit).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("6011111111111117", 7, 2031, "321", "94105", null)));
        assertEquals("6011111111111117 0731 321 94105", text(form, R.id.txtCardNumber) + " " + text(form, R.id.txtMMYY)
                + " " + text(form, R.id.txtCVV) + " " + text(form, R.id.txtZIP));
        assertEquals(R.mipmap.discover, image(form, R.id.imgCard));
        form.findViewById(R.id.viewPrimary).performClick();
        done(edit, main);
        Harness.await(() -> cards.getAdapter().getItemCount() == 3);
        assertTrue(row(cards, 2).findViewById(R.id.lblPrimary).isShown());
        assertFalse(row(cards, 1).findViewById(R.id.lblPrimary).isShown());
        assertEquals(View.GONE, payment.findViewById(R.id.btnAdd).getVisibility());

        row(cards, 2).performClick();
        covered(main);
        edit = Harness.next(EditPaymentActivity.class);
        form = edit.getWindow().getDecorView();
        assertEquals("Edit Payment 6***1117 0731", text(form, R.id.lblTitle) + " " + text(form, R.id.txtCardNumber) + " " + text(form, R.id.txtMMYY));
        type(form, R.id.txtZIP, "10002");
        done(edit, main);
        Harness.await(() -> !MainActivity.kProgressHUD.isShowing());
        row(cards, 2).performClick();
        covered(main);
        edit = Harness.next(EditPaymentActivity.class);
        assertEquals("10002", text(edit.getWindow().getDecorView(), R.id.txtZIP));
        edit.findViewById(R.id.lblDelete).performClick();
        Harness.await(edit::isFinishing);
        uncovered(main);
        Harness.await(() -> cards.getAdapter().getItemCount() == 2);
        assertTrue(row(cards, 0).findViewById(R.id.lblPrimary).isShown());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.btnAdd).getVisibility());
    }

    @Test
    public void cardFormTellsTheTypeByTheFirstDigitAndChecksEachField() {
        App.getInstance().selectedEditPayment = new PaymentModel();
        EditPaymentActivity edit = Harness.show(EditPaymentActivity.class, null);
        View form = edit.getWindow().getDecorView();
        EditText number = (EditText) form.findViewById(R.id.txtCardNumber);
        EditText cvv = (EditText) form.findViewById(R.id.txtCVV);
        int[][] types = {{3, R.mipmap.americanexp, 15, 4}, {4, R.mipmap.visa, 16, 3}, {5, R.mipmap.mastercardimg, 16, 3},
                {6, R.mipmap.discover, 16, 3}, {9, R.mipmap.card_blank, 17, 4}};
        for (int[] kind : types) {
            number.setText("" + kind[0]);
            number.setText(kind[0] + "0000000000000000000");
            cvv.setText("123456");
            assertEquals(kind[1], image(form, R.id.imgCard));
            assertEquals(kind[2], number.length());
            assertEquals(kind[3], cvv.length());
        }
        number.setText("");
        assertFalse(cvv.isEnabled());
        assertEquals(R.mipmap.card_blank, image(form, R.id.imgCard));

        // Each field is checked in turn; an American Express card has 15 digits and a 4-digit CVV.
        String[][] steps = {{"3782822463", "", "", "", App.CARD_LENGTH_ERR}, {"378282246310005", "", "", "", App.EXPIRE_MISSING},
                {"378282246310005", "123", "", "", App.EXPIRE_INCOMPLETE}, {"378282246310005", "1330", "", "", App.EXPIRE_INCOMPLETE},
                {"378282246310005", "0120", "", "", App.EXPIRE_INCOMPLETE}, {"378282246310005", "1230", "", "", App.CVV_MISSING},
                {"378282246310005", "1230", "123", "", App.CVV_INCOMPLETE}, {"378282246310005", "1230", "1234", "", App.ZIP_MISSING},
                {"378282246310005", "1230", "1234", "1", App.ZIP_INCOMPLETE}};
        for (String[] step : steps) {
            number.setText(step[0]);
            type(form, R.id.txtMMYY, step[1]);
            cvv.setText(step[2]);
            type(form, R.id.txtZIP, step[3]);
            form.findViewById(R.id.btnDone).performClick();
            assertEquals(step[4], Harness.awaitMessage());
        }
    }
}
