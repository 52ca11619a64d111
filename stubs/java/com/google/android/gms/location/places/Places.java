package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for Google Play services' Places entry point (a host program): the stand-in Places
 * calls ask the Google web services stand-in at maps.googleapis.com (place autocomplete, details
 * and nearby search, in Google's public JSON formats) on OkHttp's background thread and answer
 * on the main looper.
 */
public class Places {

    public static final Api GEO_DATA_API = new Api();
    public static final Api PLACE_DETECTION_API = new Api();
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    static final String BASE_URL = "https://maps.googleapis.com/maps/api/place/";
    private static final OkHttpClient client = new OkHttpClient();

    interface Answer {
        /** Called on the main looper with the JSON answer, or null when there is none. */
        void onAnswer(JSONObject json);
    }

    public static PlaceDetectionClient getPlaceDetectionClient(Context context, Object options) {
        return new PlaceDetectionClient(context);
    }

    /** The last known GPS (else network) fix as "lat,lng", or null without one. */
    static String deviceLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location == null ? null : location.getLatitude() + "," + location.getLongitude();
        } catch (RuntimeException e) {
            // No location permission, or no such provider.
            return null;
        }
    }

    static void get(String url, final Answer answer) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(answer, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject json = null;
                try {
                    json = new JSONObject(response.body().string());
                } catch (Exception e) {
                } finally {
                    response.close();
                }
                post(answer, json);
            }
        });
    }

    private static void post(final Answer answer, final JSONObject json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onAnswer(json);
            }
        });
    }
}
