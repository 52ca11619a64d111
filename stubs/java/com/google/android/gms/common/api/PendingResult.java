package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' pending result: the stand-in call sets the result on the
 * main thread and the callback gets it there, whichever of the two comes first.
 */
public class PendingResult<R> {

    private R result;
    private ResultCallback<? super R> callback;

    public void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        if (result != null) {
            deliver();
        }
    }

    /** Called by the stand-in services on the main thread. */
    public void setResult(R result) {
        this.result = result;
        if (callback != null) {
            deliver();
        }
    }

    private void deliver() {
        final ResultCallback<? super R> target = callback;
        final R value = result;
        callback = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onResult(value);
            }
        });
    }
}
