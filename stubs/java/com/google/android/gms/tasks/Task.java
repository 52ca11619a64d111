package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' task: the stand-in service completes it on the main thread
 * with a result or an error, and listeners run there once it is complete. As with the real
 * task, getResult() of a failed task throws.
 */
public class Task<TResult> {

    private boolean complete;
    private TResult result;
    private Exception error;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listeners.add(listener);
        if (complete) {
            notifyListeners();
        }
        return this;
    }

    public boolean isSuccessful() {
        return complete && error == null;
    }

    public TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (error != null) {
            throw new RuntimeException(error);
        }
        return result;
    }

    /** Called by the stand-in services on the main thread. */
    public void complete(TResult result, Exception error) {
        this.result = result;
        this.error = error;
        complete = true;
        notifyListeners();
    }

    private void notifyListeners() {
        final List<OnCompleteListener<TResult>> targets = new ArrayList<>(listeners);
        listeners.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnCompleteListener<TResult> listener : targets) {
                    listener.onComplete(Task.this);
                }
            }
        });
    }
}
