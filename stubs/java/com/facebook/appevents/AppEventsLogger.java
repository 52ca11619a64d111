package com.facebook.appevents;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's app events (analytics, a host service): logs nothing.
 */
public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
