package com.mobile.taxibooking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.mobile.taxibooking.ui.Activity.CustomToastActivity;
import com.mobile.taxibooking.ui.Activity.LandingActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.SplashActivity;
import com.mobile.taxibooking.ui.Activity.TripDetailActivity;
import com.mobile.taxibooking.ui.Adapter.AddressAdapter;
import com.mobile.taxibooking.ui.Model.AddressModel;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Drives the app in Robolectric against the stub server: starts it where a person starts it, waits
 * for the answers that OkHttp hands to the main thread, and follows the activities it starts.
 */
public final class Harness {

    public static final String SERVER = "http://localhost:8808/";
    /** Every intent the app started, in order, as the harness has seen them. */
    public static final List<Intent> started = new ArrayList<>();

    private Harness() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A GPS fix at the given point, with the permission granted. */
    public static void gpsFix(double lat, double lng) {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds, for at most 15 s of real time. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception ignored) {
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets the app's requests still in flight finish and hands their answers to the app, so that
     * none reaches the next test's main looper after this test's activities are gone.
     */
    public static void settle() throws Exception {
        failing.clear();
        finishRequests();
    }

    private static java.lang.reflect.Field clientField() throws Exception {
        java.lang.reflect.Field field = WebService.class.getDeclaredField("client");
        field.setAccessible(true);
        return field;
    }

    /** The endpoints the app has asked for since watch() began, in order. */
    private static final List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static final java.util.Set<String> failing = new java.util.concurrent.CopyOnWriteArraySet<>();
    private static okhttp3.OkHttpClient watched;

    /**
     * From now on the app's requests to the endpoints (to all when none is given) fail as on a
     * device without network, and every request is counted by its endpoint.
     */
    public static void offline(String... endpoints) throws Exception {
        watch();
        failing.addAll(endpoints.length == 0 ? java.util.Collections.singletonList("") : java.util.Arrays.asList(endpoints));
    }

    /** From now on every request the app makes is counted by its endpoint. */
    public static void watch() throws Exception {
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) clientField().get(WebService.getInstance());
        if (client != watched) {
            watched = client.newBuilder().addInterceptor(chain -> {
                List<String> path = chain.request().url().pathSegments();
                String endpoint = path.get(path.size() - 1);
                asked.add(endpoint);
                if (failing.contains("") || failing.contains(endpoint)) {
                    throw new java.io.IOException("No network");
                }
                return chain.proceed(chain.request());
            }).build();
            clientField().set(WebService.getInstance(), watched);
        }
        asked.clear();
        failing.clear();
    }

    /** How often the app has asked for the endpoint since watch() began. */
    public static int asked(String endpoint) {
        return java.util.Collections.frequency(asked, endpoint);
    }

    /** Lets the retries that fall due in the next 6 s run, and returns how often the endpoint was asked for. */
    public static int askedAfterRetries(String endpoint) throws Exception {
        for (int i = 0; i < 10; i++) {
            finishRequests();
            later(600);
        }
        finishRequests();
        return asked(endpoint);
    }

    /** How many runnables that the screen (an activity or a fragment) posted wait on the main thread. */
    public static int pending(Object screen) throws Exception {
        android.os.MessageQueue queue = Looper.getMainLooper().getQueue();
        java.lang.reflect.Field messages = android.os.MessageQueue.class.getDeclaredField("mMessages");
        java.lang.reflect.Field next = android.os.Message.class.getDeclaredField("next");
        messages.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        for (android.os.Message m = (android.os.Message) messages.get(queue); m != null; m = (android.os.Message) next.get(m)) {
            count += m.getCallback() != null && leadsTo(m.getCallback(), screen) ? 1 : 0;
        }
        return count;
    }

    /** Whether the inner class instance leads to the screen through its outer instances or what it captured. */
    private static boolean leadsTo(Object inner, Object screen) throws Exception {
        for (java.lang.reflect.Field field : inner.getClass().getDeclaredFields()) {
            if (field.getName().equals("this$0") || field.getName().startsWith("val$")) {
                field.setAccessible(true);
                Object value = field.get(inner);
                if (value == screen || (field.getName().equals("this$0") && value != null && leadsTo(value, screen))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits, without running the main thread, until the answers to the app's requests wait there. */
    public static void answersQueued() throws Exception {
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) clientField().get(WebService.getInstance());
        long end = System.currentTimeMillis() + 15000;
        while (client.dispatcher().runningCallsCount() > 0) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Closes the screen as Back does and checks that none of its timers or retries goes on. */
    public static void close(Activity screen) throws Exception {
        screen.finish();
        finishRequests();
        later(600);
        assertEquals(0, pending(screen));
    }

    private static void finishRequests() throws Exception {
        java.lang.reflect.Field places = com.google.android.gms.location.places.Places.class.getDeclaredField("client");
        places.setAccessible(true);
        final okhttp3.OkHttpClient placesClient = (okhttp3.OkHttpClient) places.get(null);
        await(() -> placesClient.dispatcher().runningCallsCount() == 0);
        final okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) clientField().get(WebService.getInstance());
        if (client != null) {
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return client.dispatcher().runningCallsCount() == 0;
                }
            });
        }
    }

    /** Moves the clock on, running the delayed work that falls due. */
    public static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Forgets the activities started so far, the messages among them. */
    public static void forgetStarted() {
        collect();
        started.clear();
    }

    private static void collect() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            started.add(intent);
        }
    }

    /** Waits for the app to start the activity and builds it as Android would. */
    public static <T extends Activity> T next(final Class<T> cls) {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                collect();
                for (Intent intent : started) {
                    if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = intent;
                        started.remove(intent);
                        return true;
                    }
                }
                return false;
            }
        });
        return show(cls, found[0]);
    }

    /**
     * Builds the activity as Android would. Its window stays hidden from the app, so Robolectric
     * draws no frames: screens that scroll themselves on every layout would otherwise draw forever.
     */
    public static <T extends Activity> T show(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Shows the activity's window to the app, as the window manager does, so that timers tied to it run. */
    public static void makeVisible(Activity activity) {
        ((android.view.ViewRootImpl) activity.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last started intent of the class, or null. */
    public static Intent lastStarted(String className) {
        collect();
        for (int i = started.size() - 1; i >= 0; i--) {
            Intent intent = started.get(i);
            if (intent.getComponent() != null ? intent.getComponent().getClassName().equals(className)
                    : className.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits for the app's message screen to be asked for, and returns its text. */
    public static String awaitMessage() {
        final String[] text = new String[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = lastStarted(CustomToastActivity.class.getName());
                if (intent == null) {
                    return false;
                }
                started.remove(intent);
                text[0] = intent.getStringExtra("CONTENT");
                return true;
            }
        });
        return text[0];
    }

    /** Starts the app at its launcher activity and follows it through the splash and init. */
    public static <T extends Activity> T start(Class<T> expected) {
        started.clear();
        show(SplashActivity.class, null);
        later(3000);
        return next(expected);
    }

    /** The stub server's demo account. */
    public static final int DEMO_USER_ID = 1;
    private static int phones = (int) (System.nanoTime() % 100000);

    /** A phone number that no account has yet. */
    public static String newPhone() {
        return "555" + String.format("%07d", 1000000 + (phones++ % 9000000));
    }

    /** Posts to the backend through the app's web service and returns the answer, which must succeed. */
    public static JSONObject call(Activity activity, String api, JSONObject params) {
        final JSONObject[] answer = new JSONObject[1];
        WebService.getInstance().callApiJsonTextParamByJsonData(activity, api, params, true, new WebService.WebServiceCallback() {
            public void onFailure(Exception e) {
                throw new AssertionError(e);
            }

            public void onResponse(JSONObject resultRoot) {
                answer[0] = resultRoot;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertTrue(answer[0].toString(), answer[0].optBoolean("status"));
        return answer[0];
    }

    /** Signs up a new account through the backend, the way the sign-up screens do, and stores it. */
    public static JSONObject newUser(Activity activity) throws Exception {
        String phone = newPhone();
        JSONObject params = new JSONObject().put("country_id", "218").put("country_code", "1").put("phone", phone);
        call(activity, App.SEND_CODE, params);
        params.put("code", smsCode(phone));
        call(activity, App.VERIFY, params);
        params.put("email", phone + "@example.com").put("fullname", "Test Rider").put("password", "secret12");
        JSONObject user = call(activity, App.SIGNUP, params).getJSONObject("data");
        App.getInstance().userModel.setUserData(user);
        return user;
    }

    /** The main screen of a new account, at the GPS point, after the app's start. */
    public static MainActivity signedIn(double lat, double lng) throws Exception {
        gpsFix(lat, lng);
        newUser(start(LandingActivity.class));
        return show(MainActivity.class, null);
    }

    /**
     * A new rider at the point, on a device with its Settings.Secure.ANDROID_ID (which the booking
     * sends), who has added the given cards (number, primary) first.
     */
    public static MainActivity rider(double lat, double lng, String... cards) throws Exception {
        MainActivity main = signedIn(lat, lng);
        // The device's own id, which every Android device has and the booking sends.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "8f2d3c4b5a697887");
        for (String number : cards) {
            saveCard(main, number);
        }
        return main;
    }

    /** Saves a card of the stored user through the backend, as the primary one: a Visa when it starts with 4, else a Mastercard. */
    public static void saveCard(Activity activity, String number) throws Exception {
        call(activity, App.SAVE_CARD, new JSONObject().put("user_id", App.getInstance().userModel.user_id)
                .put("card_name", "Test Rider").put("card_number", number).put("card_type", number.startsWith("4") ? "visa" : "master_card")
                .put("card_exp", "12/2030").put("card_cvv", "123").put("card_zip_code", "10001").put("card_primary", "1"));
    }

    /**
     * The booking screen as a person reaches it on the main screen of a rider: Home from the menu
     * when another page shows, Set Pickup at the address under the map, the destination searched by
     * name (the first place found whose name starts with it), Now when pickupTime is null or else
     * Later on that day at that time. Returns the booking page's root once it is ready.
     */
    public static View bookingScreen(final MainActivity main, final String destination, Calendar pickupTime) {
        if (main.mainContent.getVisibility() != View.VISIBLE) {
            main.findViewById(R.id.btnMenu).performClick();
            main.findViewById(R.id.btnMenuHome).performClick();
        }
        later(200);
        final TextView pickup = (TextView) main.findViewById(R.id.lblPickup);
        await(() -> pickup.getText().length() > 0 && !pickup.getText().toString().equals("Enter Pick Up"));
        main.findViewById(R.id.btnPickup).performClick();
        final View page = awaitFragment(main, "DestinationFragment").getView();
        page.findViewById(R.id.lblDestination).performClick();
        final View search = awaitFragment(main, "AutoAddressFragment").getView();
        typeAddress(search, destination);
        final RecyclerView list = search.findViewById(R.id.myRecyclerView);
        final int[] found = {-1};
        await(() -> {
            List<AddressModel> places = ((AddressAdapter) list.getAdapter()).arrayModels;
            for (int i = places.size() - 1; i >= 0; i--) {
                found[0] = places.get(i).mainAddress.startsWith(destination) ? i : found[0];
            }
            return found[0] >= 0;
        });
        row(list, found[0]).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("AutoAddressFragment") == null && page.findViewById(R.id.btnNow).isShown());
        if (pickupTime == null) {
            page.findViewById(R.id.btnNow).performClick();
        } else {
            page.findViewById(R.id.btnLater).performClick();
            chooseDateAndTime(main, pickupTime);
        }
        final View root = awaitFragment(main, "BookingTripFragment").getView();
        // Ready once the card and the credits have been looked up.
        await(() -> !text(root, R.id.btnBooking).equals("Book") && !MainActivity.kProgressHUD.isShowing());
        return root;
    }

    /** Answers the date picker and then the time picker that Later opens with the day and time of the pickup. */
    public static void chooseDateAndTime(final MainActivity main, Calendar pickupTime) {
        await(() -> main.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        DatePickerDialog date = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        date.getOnDateSetListener().onDateSet(date, pickupTime.get(Calendar.YEAR), pickupTime.get(Calendar.MONTH), pickupTime.get(Calendar.DAY_OF_MONTH));
        await(() -> main.getFragmentManager().findFragmentByTag("TimePickerDialog") != null);
        TimePickerDialog time = (TimePickerDialog) main.getFragmentManager().findFragmentByTag("TimePickerDialog");
        time.getOnTimeSetListener().onTimeSet(time, pickupTime.get(Calendar.HOUR_OF_DAY), pickupTime.get(Calendar.MINUTE), 0);
    }

    /**
     * Books a trip as a person does: the booking screen as bookingScreen reaches it, then Book.
     * Returns the voucher; the app then shows Trips and has started Trip detail.
     */
    public static String bookTrip(final MainActivity main, final String destination, Calendar pickupTime) {
        final View root = bookingScreen(main, destination, pickupTime);
        final String before = App.getInstance().selectedVoucherNo;
        root.findViewById(R.id.btnBooking).performClick();
        await(() -> !App.getInstance().selectedVoucherNo.equals(before));
        return App.getInstance().selectedVoucherNo;
    }

    /** Trip detail as the app opens it after a booking, once it shows the booked pickup. */
    public static TripDetailActivity bookedTripDetail() {
        final TripDetailActivity detail = next(TripDetailActivity.class);
        await(() -> text(detail, R.id.lblPickup).equals(App.getInstance().pickupAddress));
        return detail;
    }

    /** Sends the message through the support form the app has opened, and waits for the form to close. */
    public static void sendToSupport(String message) {
        ContactZendeskActivity form = next(ContactZendeskActivity.class);
        form.txtMessage.setText(message);
        form.btnSend.performClick();
        await(form::isFinishing);
    }

    /** The fragment with the tag once its view is up, else null. */
    public static Fragment fragment(MainActivity main, String tag) {
        Fragment found = main.getSupportFragmentManager().findFragmentByTag(tag);
        return found != null && found.getView() != null ? found : null;
    }

    /** Waits for the fragment with the tag to be up and returns it. */
    public static Fragment awaitFragment(final MainActivity main, final String tag) {
        await(() -> fragment(main, tag) != null);
        return fragment(main, tag);
    }

    /** The page the drawer shows, once it is up. */
    public static Fragment page(final MainActivity main) {
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.secondaryContent).getView() != null);
        return main.getSupportFragmentManager().findFragmentById(R.id.secondaryContent);
    }

    /** Opens a page from the drawer's menu and returns its root view. */
    public static View openPage(MainActivity main, int menuButton) {
        main.findViewById(menuButton).performClick();
        return page(main).getView();
    }

    /** The map of a page, from the page's SupportMapFragment once the map is ready. */
    public static GoogleMap map(Fragment page) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        await(() -> map[0] != null);
        return map[0];
    }

    /** A GET to the stub server, as text. */
    public static String get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The last code the SMS gateway stand-in sent to the phone. */
    public static String smsCode(String phone) throws Exception {
        JSONArray outbox = new JSONArray(get("sms/outbox"));
        for (int i = outbox.length() - 1; i >= 0; i--) {
            if (outbox.getJSONObject(i).getString("phone").endsWith(phone)) {
                return outbox.getJSONObject(i).getString("code");
            }
        }
        throw new AssertionError("no code sent to " + phone);
    }

    /** The texts a person sees on the screen. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees in the view and the views inside it. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text of the view with the id. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Types the text into the field with the id (in place of what it held). */
    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** Types into the address search once its list shows, as a person does. */
    public static void typeAddress(final View search, String text) {
        await(() -> ((RecyclerView) search.findViewById(R.id.myRecyclerView)).getAdapter() != null);
        type(search, R.id.txtAddress, text);
    }

    /** The resource the image view's picture was made from. */
    public static int image(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Lays the list out as a phone screen would and returns the row at the position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
