package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' task listener, called on the main thread.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
