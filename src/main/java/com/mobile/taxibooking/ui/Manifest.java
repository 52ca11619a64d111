/*
 * Holds the C2D_MESSAGE permission name, under this app's package, as a constant.
 */
package com.mobile.taxibooking.ui;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mobile.taxibooking.ui.permission.C2D_MESSAGE";
    }
}
