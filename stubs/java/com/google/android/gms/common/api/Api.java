package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API token (such as Places.GEO_DATA_API), handed to
 * GoogleApiClient.Builder.addApi; the stand-in client needs nothing from it.
 */
public final class Api {
}
