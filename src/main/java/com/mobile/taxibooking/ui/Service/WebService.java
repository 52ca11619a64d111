/*
 * Sends the app's HTTP requests through one shared OkHttp client and hands each result back to the
 * caller on the Activity's UI thread. app_init must run first, because it creates the client with
 * a persistent cookie jar and every other method uses that client without checking it. Each method
 * builds a request, enqueues it, and on completion parses the body as JSON, or in the geocoding
 * calls reduces it to an address string or a LatLng. A network error reaches the callback's
 * onFailure with the original IOException. A non-2xx status or an unparsable body reaches
 * onFailure with a generic "Invalid Response" exception.
 */
package com.mobile.taxibooking.ui.Service;

import android.app.Activity;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.android.gms.maps.model.LatLng;
import com.mobile.taxibooking.ui.Utility.App;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web API call
 */

public class WebService {

    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Lazily created single instance returned by getInstance; it holds the one client that all
     * calls share.
     */
    private static WebService mInstance = null;
    /**
     * Stays null until app_init builds it, and is never rebuilt after that, so the first
     * app_init's Activity supplies the cookie storage for the rest of the process.
     */
    private OkHttpClient client = null;

    /**
     * Creates the instance on first use and returns the same object on every later call. There is
     * no locking, so the first call should come from one thread.
     */
    public static WebService getInstance() {
        if (mInstance == null) {
            mInstance = new WebService();
        }
        return mInstance;
    }

    /**
     * Posts to the init endpoint, and on the first call also builds the shared client. When a user
     * is logged in, the body carries user_id, device_type and device_token. The result is
     * delivered as a JSONObject through webServiceCallback on the UI thread.
     */
    public void app_init(final Activity activity, final WebServiceCallback webServiceCallback){
        // Only the first call builds the client. Later calls reuse it, together with its cookies,
        // and ignore the activity here.
        if (client == null) {
            ClearableCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(activity));
            // Assigns through mInstance rather than this, so the object must be the one
            // getInstance returned. A timeout of 0 means no timeout in OkHttp, so connect, write
            // and read may wait indefinitely.
            mInstance.client = new OkHttpClient.Builder()
                    .cookieJar(cookieJar)
                    .connectTimeout(0, TimeUnit.SECONDS)
                    .writeTimeout(0, TimeUnit.SECONDS)
                    .readTimeout(0, TimeUnit.SECONDS)
                    .build();
        }

        // Default body for a user_id of 0: an empty form body, so the init call still posts with
        // no user data.
        RequestBody body = new FormBody.Builder().build();
        // A user_id of 0 is treated as "not logged in", and the device fields are then not sent.
        if (App.getInstance().userModel.user_id != 0){
            JSONObject postData = new JSONObject();
            try {
                // The id is sent as a JSON string, not a number: user_id 42 becomes "42".
                postData.put("user_id", "" + App.getInstance().userModel.user_id);
                postData.put("device_type", "android");
                postData.put("device_token", App.getInstance().device_token);
                // The JSON text replaces the empty body only if every put succeeds. On a
                // JSONException the empty form body from above is posted instead.
                body = RequestBody.create(MediaType.parse("application/text;"), postData.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Unlike the later calls, this request carries no signature header.
        Request request = new Request.Builder()
                .url(App.MOBILE_WEBSERVICE + App.APP_INIT)
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();

        // enqueue returns at once. OkHttp runs the callback on a background thread, which is why
        // every result is posted to the UI thread with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // On a network failure the caller receives the original IOException, not the
                // generic "Invalid Response" exception.
                if (webServiceCallback != null) {
                    try {
                        // Catching NullPointerException covers a null activity: the result is then
                        // dropped silently rather than crashing the OkHttp thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webServiceCallback.onFailure(e);
                            }
                        });
                    } catch (NullPointerException exc) {

                    }
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful is true only for 2xx statuses. Any other status skips body parsing
                // and goes to the else branch.
                if (response.isSuccessful()) {
                    // Set by any exception while reading or parsing. It is checked after the try
                    // so that one shared failure report is sent.
                    boolean failed = false;
                    try {
                        ResponseBody responseBody = response.body();
                        // string() reads the whole body into memory and closes it, so the body can
                        // be read only once.
                        String json = responseBody.string();
                        // Throws JSONException if the body is not a JSON object, for example an
                        // HTML error page or a top-level array. That case becomes failed = true.
                        final JSONObject resultRoot = new JSONObject(json);
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceCallback.onResponse(resultRoot);
                                }
                            });
                        } catch (NullPointerException exc) {

                        }
                    } catch (JSONException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Any other exception during reading or parsing is also reported as an
                        // invalid response rather than propagated.
                        failed = true;
                        e.printStackTrace();
                    }

                    // The caller sees only "Invalid Response". The actual cause is printed to the
                    // stack trace and is not passed on.
                    if (failed) {
                        if (webServiceCallback != null) {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webServiceCallback.onFailure(new Exception("Invalid Response"));
                                    }
                                });
                            } catch (NullPointerException e) {

                            }
                        }
                    }
                } else {

                    // A non-2xx response is reported without reading the body, and the status code
                    // is not passed to the caller.
                    if (webServiceCallback != null) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceCallback.onFailure(new Exception("Invalid Response"));
                                }
                            });
                        } catch (NullPointerException e) {

                        }
                    }
                }

            }
        });
    }


    /**
     * Posts country_id, country_code and phone as JSON text, either to the sign-in endpoint or to
     * the send-code endpoint. The result is delivered through webServiceCallback like the other
     * JSON calls. isNew is unboxed, so a null Boolean throws NullPointerException to the caller.
     */
    public void sign_in(final Activity activity, Boolean isNew, String country_id, String country_code, String phone, final WebServiceCallback webServiceCallback){
        JSONObject postData = new JSONObject();
        try {
            postData.put("country_id", country_id);
            postData.put("country_code", country_code);
            postData.put("phone", phone);

            // The body is the JSON text of the three fields, for example
            // {"country_id":"1","country_code":"+1","phone":"555"} for those inputs.
            RequestBody body = RequestBody.create(MediaType.parse("application/text;"), postData.toString());
            // Endpoint choice: isNew true posts to SEND_CODE, and false keeps SIGNIN.
            String add_link = App.SIGNIN;
            if (isNew)
                add_link = App.SEND_CODE;

            Request request = new Request.Builder()
                    .url(App.MOBILE_WEBSERVICE + add_link)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("HTTP_X_FLITWAYS_SIGNATURE", App.getInstance().signature)
                    .post(body)
                    .build();
            // Success, failure and status handling match app_init: 2xx with a JSON object body
            // calls onResponse, and every other outcome calls onFailure.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    if (webServiceCallback != null) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceCallback.onFailure(e);
                                }
                            });
                        } catch (NullPointerException exc) {

                        }
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        boolean failed = false;
                        try {
                            ResponseBody responseBody = response.body();
                            String json = responseBody.string();
                            final JSONObject resultRoot = new JSONObject(json);
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webServiceCallback.onResponse(resultRoot);
                                    }
                                });
                            } catch (NullPointerException exc) {

                            }
                        } catch (JSONException e) {
                            failed = true;
                            e.printStackTrace();
                        } catch (IOException e) {
                            failed = true;
                            e.printStackTrace();
                        } catch (Exception e) {
                            failed = true;
                            e.printStackTrace();
                        }

                        if (failed) {
                            if (webServiceCallback != null) {
                                try {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            webServiceCallback.onFailure(new Exception("Invalid Response"));
                                        }
                                    });
                                } catch (NullPointerException e) {

                                }
                            }
                        }
                    } else {

                        if (webServiceCallback != null) {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webServiceCallback.onFailure(new Exception("Invalid Response"));
                                    }
                                });
                            } catch (NullPointerException e) {

                            }
                        }
                    }

                }
            });

        } catch (JSONException e) {
            // Reached only when building the JSON fails. No request is sent in that case, and the
            // caller receives "Invalid Request" instead.
            e.printStackTrace();
            if (webServiceCallback != null) {
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webServiceCallback.onFailure(new Exception("Invalid Request"));
                        }
                    });
                } catch (NullPointerException ex) {

                }
            }
        }
    }


    /**
     * General JSON POST: the caller supplies the path and the JSON payload, and a flag picks which
     * base URL to use. The signature header is added. The parsed JSON object comes back through
     * webServiceCallback.
     */
    public void callApiJsonTextParamByJsonData(final Activity activity, String api_url, JSONObject postData, Boolean isMobileService, final WebServiceCallback webServiceCallback) {
        // postData must be non-null, since its JSON text is taken here before any request is
        // built.
        RequestBody body = RequestBody.create(MediaType.parse("application/text;"), postData.toString());

        // The base is chosen per call: isMobileService true gives App.MOBILE_WEBSERVICE + api_url,
        // and false gives App.SITE_URL + api_url. isMobileService is unboxed, so null throws.
        Request request = new Request.Builder()
                .url((isMobileService ? App.MOBILE_WEBSERVICE : App.SITE_URL) + api_url)
                .addHeader("Content-Type", "application/json")
                .addHeader("HTTP_X_FLITWAYS_SIGNATURE", App.getInstance().signature)
                .post(body)
                .build();
        // Response handling is the same as in the other JSON calls, including the generic "Invalid
        // Response" for non-2xx statuses and unparsable bodies.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (webServiceCallback != null) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webServiceCallback.onFailure(e);
                            }
                        });
                    } catch (NullPointerException exc) {

                    }
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx responses are parsed. The callback receives the whole root object, and
                // any checks on fields inside it are left to the caller.
                if (response.isSuccessful()) {
                    boolean failed = false;
                    try {
                        ResponseBody responseBody = response.body();
                        String json = responseBody.string();
                        final JSONObject resultRoot = new JSONObject(json);
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceCallback.onResponse(resultRoot);
                                }
                            });
                        } catch (NullPointerException exc) {

                        }
                    } catch (JSONException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (Exception e) {
                        failed = true;
                        e.printStackTrace();
                    }

                    if (failed) {
                        if (webServiceCallback != null) {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webServiceCallback.onFailure(new Exception("Invalid Response"));
                                    }
                                });
                            } catch (NullPointerException e) {

                            }
                        }
                    }
                } else {

                    if (webServiceCallback != null) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceCallback.onFailure(new Exception("Invalid Response"));
                                }
                            });
                        } catch (NullPointerException e) {

                        }
                    }
                }

            }
        });
    }

    /**
     * Posts a body the caller has already built, such as a form or multipart body, to either base
     * URL. It does not add the signature header. The parsed JSON object is returned through
     * webServiceCallback.
     */
    public void callApiByRequestBody(final Activity activity, String api_url, RequestBody body, Boolean isMobileService, final WebServiceCallback webServiceCallback){
        // The base URL is chosen as in callApiJsonTextParamByJsonData, and the caller's body is
        // posted unchanged.
        Request request = new Request.Builder()
                .url((isMobileService? App.MOBILE_WEBSERVICE : App.SITE_URL) + api_url)
                .addHeader("Content-Type", "application/json")
                .post(body)
                .build();
        // Results are delivered on the UI thread with the same success and failure rules as the
        // other JSON calls.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (webServiceCallback != null) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webServiceCallback.onFailure(e);
                            }
                        });
                    } catch (NullPointerException exc) {

                    }
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    boolean failed = false;
                    try {
                        ResponseBody responseBody = response.body();
                        String json = responseBody.string();
                        final JSONObject resultRoot = new JSONObject(json);
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceCallback.onResponse(resultRoot);
                                }
                            });
                        } catch (NullPointerException exc) {

                        }
                    } catch (JSONException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (Exception e) {
                        failed = true;
                        e.printStackTrace();
                    }

                    if (failed) {
                        if (webServiceCallback != null) {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webServiceCallback.onFailure(new Exception("Invalid Response"));
                                    }
                                });
                            } catch (NullPointerException e) {

                            }
                        }
                    }
                } else {

                    if (webServiceCallback != null) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceCallback.onFailure(new Exception("Invalid Response"));
                                }
                            });
                        } catch (NullPointerException e) {

                        }
                    }
                }

            }
        });
    }


    /**
     * Posts a caller-built body to the account-update endpoint with the signature header, and
     * returns the parsed JSON through webServiceCallback.
     */
    public void saveProfile(final Activity activity, RequestBody body, final WebServiceCallback webServiceCallback) {
        Request request = new Request.Builder()
                .url(App.MOBILE_WEBSERVICE + App.UPDATE_ACCOUNT)
                .addHeader("Content-Type", "application/json")
                .addHeader("HTTP_X_FLITWAYS_SIGNATURE", App.getInstance().signature)
                .post(body)
                .build();

        // This method has no NullPointerException guards around runOnUiThread, so activity must be
        // non-null whenever a response or failure arrives.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (webServiceCallback != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webServiceCallback.onFailure(e);
                        }
                    });

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same outcome rules as the other calls: 2xx with a JSON object gives onResponse,
                // and every other case gives onFailure.
                if (response.isSuccessful()) {
                    boolean failed = false;
                    try {
                        ResponseBody responseBody = response.body();
                        String json = responseBody.string();
                        final JSONObject resultRoot = new JSONObject(json);
                        // Because this call sits inside the try, an exception thrown while posting
                        // is caught below and turned into an "Invalid Response" failure.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webServiceCallback.onResponse(resultRoot);
                            }
                        });
                    } catch (JSONException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (Exception e) {
                        failed = true;
                        e.printStackTrace();
                    }

                    if (failed) {
                        if (webServiceCallback != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceCallback.onFailure(new Exception("Invalid Response"));
                                }
                            });

                        }
                    }
                } else {

                    if (webServiceCallback != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webServiceCallback.onFailure(new Exception("Invalid Response"));
                            }
                        });

                    }
                }

            }
        });
    }

    /**
     * Reverse geocoding: sends latitude and longitude to the public Maps geocoding service and
     * returns a single address string through webServiceStringCallback. An empty string means
     * either that no result came back or that the first result is a road.
     */
    public void getAddressFromLocation(final Activity activity, double latitude, double longitude, final WebServiceStringCallback webServiceStringCallback){
        // The coordinates are joined using Java's default double-to-text conversion, so 12.5 and
        // -3.25 become latlng=12.5,-3.25. No API key or signature is attached.
        String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="+ latitude +"," + longitude + "&language=en&amp;sensor=false";

        // A plain GET with no extra headers. Cookies from the shared jar still apply.
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (webServiceStringCallback != null) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webServiceStringCallback.onFailure(e);
                            }
                        });
                    } catch (NullPointerException exc) {

                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    boolean failed = false;
                    try {
                        ResponseBody responseBody = response.body();
                        String json = responseBody.string();
                        // A body without a "results" array throws JSONException here, which
                        // reports failure rather than an empty string.
                        JSONArray jsonResults = new JSONObject(json).getJSONArray("results");

                        final String responseStr;
                        // With no results the caller receives "" through onResponse, not
                        // onFailure.
                        if (jsonResults.length() > 0) {
                            boolean isStreet = false;
                            // Only the first result is examined. Its "types" array decides whether
                            // the address is returned.
                            JSONArray addressArray = jsonResults.getJSONObject(0).getJSONArray("types");
                            // The loop scans every entry without breaking, and any "route" entry
                            // sets the flag. For example, types ["route"] leads to "", while
                            // ["street_address"] keeps the flag false.
                            for (int i = 0; i < addressArray.length(); i++) {
                                if (addressArray.getString(i).equals("route")) {
                                    isStreet = true;
                                }
                            }

                            // The formatted address is returned only when the first result is not
                            // a route, so a road-level match yields "".
                            if (!isStreet) {
                                responseStr = jsonResults.getJSONObject(0).getString("formatted_address").toString();
                            } else {
                                responseStr = "";
                            }

                        }else {
                            responseStr = "";
                        }

                        // The final responseStr is posted to the UI thread. A null activity makes
                        // the result drop silently.
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceStringCallback.onResponse(responseStr);
                                }
                            });
                        } catch (NullPointerException exc) {

                        }
                    } catch (JSONException e) {
                        // A missing "types" or "formatted_address" key lands here and is reported
                        // as "Invalid Response".
                        failed = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (Exception e) {
                        failed = true;
                        e.printStackTrace();
                    }

                    if (failed) {
                        if (webServiceStringCallback != null) {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webServiceStringCallback.onFailure(new Exception("Invalid Response"));
                                    }
                                });
                            } catch (NullPointerException e) {

                            }
                        }
                    }
                } else {

                    // A non-2xx status from the geocoder is reported with the same generic
                    // exception.
                    if (webServiceStringCallback != null) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceStringCallback.onFailure(new Exception("Invalid Response"));
                                }
                            });
                        } catch (NullPointerException e) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Forward geocoding: sends an address string to the public geocoding service and returns the
     * first result's coordinates as a LatLng through webServiceLatLngCallback.
     */
    public void getLocationFromAddress(final Activity activity, String address, final WebServiceLatLngCallback webServiceLatLngCallback) {
        // The address is percent-encoded before being added to the query, so "Main St 5" becomes
        // "Main%20St%205" and characters such as '&' cannot break the query string.
        String url = "http://maps.googleapis.com/maps/api/geocode/json?address="+ android.net.Uri.encode(address) + "&language=en&amp;sensor=false";
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (webServiceLatLngCallback != null) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webServiceLatLngCallback.onFailure(e);
                            }
                        });
                    } catch (NullPointerException exc) {

                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    boolean failed = false;
                    try {
                        // Default result: when there are no matches the caller receives LatLng(0,
                        // 0) through onResponse, which cannot be told apart from a real match at
                        // those coordinates.
                        LatLng tmpLatLng = new LatLng(0, 0);
                        ResponseBody responseBody = response.body();
                        String json = responseBody.string();
                        JSONObject resultRoot = new JSONObject(json);

                        JSONArray jsonResults = resultRoot.getJSONArray("results");
                        // Only the first result is used. Any further matches are ignored.
                        if (jsonResults.length() > 0) {
                            // Reads results[0].geometry.location.lat and lng. If any of these keys
                            // is missing, a JSONException is thrown and becomes an "Invalid
                            // Response" failure.
                            double lat = jsonResults.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                            double lng = jsonResults.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                            tmpLatLng = new LatLng(lat, lng);
                        }

                        // A final copy is made so the anonymous Runnable can capture the value
                        // chosen above.
                        final LatLng latLng = tmpLatLng;
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceLatLngCallback.onResponse(latLng);
                                }
                            });
                        } catch (NullPointerException exc) {

                        }
                    } catch (JSONException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (Exception e) {
                        failed = true;
                        e.printStackTrace();
                    }

                    // The caller receives the generic exception. The parse error is only printed.
                    if (failed) {
                        if (webServiceLatLngCallback != null) {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webServiceLatLngCallback.onFailure(new Exception("Invalid Response"));
                                    }
                                });
                            } catch (NullPointerException e) {

                            }
                        }
                    }
                } else {

                    if (webServiceLatLngCallback != null) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceLatLngCallback.onFailure(new Exception("Invalid Response"));
                                }
                            });
                        } catch (NullPointerException e) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the airline list with a GET to a fixed path under App.SITE_URL, and returns the
     * parsed root JSON object through webServiceCallback.
     */
    public void getFlightsDetail(final Activity activity, final WebServiceCallback webServiceCallback) {
        // The path is fixed, and the request carries no body, no signature header and no
        // Content-Type header.
        String mUrl = App.SITE_URL + "api/get_world_airlines";
        Request request = new Request.Builder().url(mUrl).get().build();
        // Handling matches the POST calls: a network error passes the IOException on, and a
        // non-2xx status or bad JSON gives "Invalid Response".
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (webServiceCallback != null) {
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webServiceCallback.onFailure(e);
                            }
                        });
                    } catch (NullPointerException exc) {

                    }
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole root object is passed on, and reading the airline data from it is left
                // to the caller.
                if (response.isSuccessful()) {
                    boolean failed = false;
                    try {
                        ResponseBody responseBody = response.body();
                        String json = responseBody.string();
                        final JSONObject resultRoot = new JSONObject(json);
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceCallback.onResponse(resultRoot);
                                }
                            });
                        } catch (NullPointerException exc) {

                        }
                    } catch (JSONException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (IOException e) {
                        failed = true;
                        e.printStackTrace();
                    } catch (Exception e) {
                        failed = true;
                        e.printStackTrace();
                    }

                    if (failed) {
                        if (webServiceCallback != null) {
                            try {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        webServiceCallback.onFailure(new Exception("Invalid Response"));
                                    }
                                });
                            } catch (NullPointerException e) {

                            }
                        }
                    }
                } else {

                    if (webServiceCallback != null) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webServiceCallback.onFailure(new Exception("Invalid Response"));
                                }
                            });
                        } catch (NullPointerException e) {

                        }
                    }
                }
            }
        });

    }

    /**
     * Result listener for the JSON calls. Every call here is made on the UI thread through the
     * Activity passed in.
     */
    public interface WebServiceCallback {
        void onFailure(Exception e);
        void onResponse(JSONObject root);
    }

    /**
     * Result listener for reverse geocoding. An empty string in onResponse means no usable address
     * was found.
     */
    public interface WebServiceStringCallback{
        void onFailure(Exception e);
        void onResponse(String response);
    }

    /**
     * Result listener for forward geocoding. LatLng(0, 0) in onResponse means there were no
     * results.
     */
    public interface WebServiceLatLngCallback{
        void onFailure(Exception e);
        void onResponse(LatLng latLng);
    }
}
