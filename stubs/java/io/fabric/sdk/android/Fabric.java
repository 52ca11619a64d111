package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (crash reporting, a host service): starting it does nothing here.
 */
public class Fabric {

    public static void with(Context context) {
    }
}
