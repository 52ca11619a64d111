package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' result callback, called on the main thread.
 */
public interface ResultCallback<R> {

    void onResult(R result);
}
