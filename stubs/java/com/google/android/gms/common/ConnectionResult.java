package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result: the stand-in client always connects,
 * so none is ever handed to the app's failure listener.
 */
public class ConnectionResult {
}
