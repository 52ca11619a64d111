package com.mobile.taxibooking.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.taxibooking.ui.Activity.CustomToastActivity;
import com.mobile.taxibooking.ui.Activity.LandingActivity;
import com.mobile.taxibooking.ui.Activity.MainActivity;
import com.mobile.taxibooking.ui.Activity.SplashActivity;
import com.mobile.taxibooking.ui.Service.WebService;
import com.mobile.taxibooking.ui.Utility.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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

    /** Moves the clock on, running the delayed work that falls due. */
    public static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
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
     * Books a trip as a person does, on the main screen of a rider with a card (on a device with its
     * Settings.Secure.ANDROID_ID, which the booking sends): Home from the menu
     * when another page shows, Set Pickup at the address under the map, the destination searched by
     * name (the first place found whose name starts with it), Now when pickupTime is null or else
     * Later on that day at that time, then Book. Returns the voucher; the app then shows Trips and has
     * started Trip detail.
     */
    public static String bookTrip(final MainActivity main, final String destination, java.util.Calendar pickupTime) {
        if (main.mainContent.getVisibility() != View.VISIBLE) {
            main.findViewById(R.id.btnMenu).performClick();
            main.findViewById(R.id.btnMenuHome).performClick();
        }
        later(200);
        final TextView pickup = (TextView) main.findViewById(R.id.lblPickup);
        await(() -> pickup.getText().length() > 0 && !pickup.getText().toString().equals("Enter Pick Up"));
        main.findViewById(R.id.btnPickup).performClick();
        final View page = page(main, "DestinationFragment");
        page.findViewById(R.id.lblDestination).performClick();
        final View search = page(main, "AutoAddressFragment");
        ((android.widget.EditText) search.findViewById(R.id.txtAddress)).setText(destination);
        final android.support.v7.widget.RecyclerView list = search.findViewById(R.id.myRecyclerView);
        final int[] found = {-1};
        await(() -> {
            List<com.mobile.taxibooking.ui.Model.AddressModel> places = ((com.mobile.taxibooking.ui.Adapter.AddressAdapter) list.getAdapter()).arrayModels;
            for (int i = places.size() - 1; i >= 0; i--) {
                found[0] = places.get(i).mainAddress.startsWith(destination) ? i : found[0];
            }
            return found[0] >= 0;
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(found[0]).itemView.performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("AutoAddressFragment") == null && page.findViewById(R.id.btnNow).isShown());
        if (pickupTime == null) {
            page.findViewById(R.id.btnNow).performClick();
        } else {
            page.findViewById(R.id.btnLater).performClick();
            await(() -> main.getFragmentManager().findFragmentByTag("Datepickerdialog") != null);
            com.wdullaer.materialdatetimepicker.date.DatePickerDialog date = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
            date.getOnDateSetListener().onDateSet(date, pickupTime.get(java.util.Calendar.YEAR), pickupTime.get(java.util.Calendar.MONTH), pickupTime.get(java.util.Calendar.DAY_OF_MONTH));
            await(() -> main.getFragmentManager().findFragmentByTag("TimePickerDialog") != null);
            com.wdullaer.materialdatetimepicker.time.TimePickerDialog time = (com.wdullaer.materialdatetimepicker.time.TimePickerDialog) main.getFragmentManager().findFragmentByTag("TimePickerDialog");
            time.getOnTimeSetListener().onTimeSet(time, pickupTime.get(java.util.Calendar.HOUR_OF_DAY), pickupTime.get(java.util.Calendar.MINUTE), 0);
        }
        final TextView btnBooking = page(main, "BookingTripFragment").findViewById(R.id.btnBooking);
        // Ready once the card and the credits have been looked up.
        await(() -> !btnBooking.getText().toString().equals("Book") && !MainActivity.kProgressHUD.isShowing());
        final String before = App.getInstance().selectedVehicleID;
        btnBooking.performClick();
        await(() -> !App.getInstance().selectedVehicleID.equals(before));
        return App.getInstance().selectedVehicleID;
    }

    private static View page(final MainActivity main, final String tag) {
        await(() -> main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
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
        List<String> out = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), out);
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
}
