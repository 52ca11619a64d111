package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK entry point (a host service): the stand-in SDK needs no setup,
 * so initializing does nothing.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
