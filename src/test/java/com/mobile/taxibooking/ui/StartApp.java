package com.mobile.taxibooking.ui;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches the manifest's launcher activity in Robolectric with a
 * GPS fix on the device, follows the app to the screen it settles on and prints that screen.
 * It is not one of the tests: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Harness.gpsFix(40.7580, -73.9855);
        Intent launch = Harness.app().getPackageManager().getLaunchIntentForPackage(Harness.app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        // Follows each activity the app starts until none starts for a while.
        for (int step = 0; step < 10; step++) {
            Harness.later(3000);
            long end = System.currentTimeMillis() + 3000;
            Intent next = null;
            while (next == null && System.currentTimeMillis() < end) {
                Harness.later(10);
                next = org.robolectric.Shadows.shadowOf(Harness.app()).getNextStartedActivity();
                Thread.sleep(20);
            }
            if (next == null) {
                break;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Harness.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
