package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' call status: success or failure of a stand-in call.
 */
public final class Status {

    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
