package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's graph request: the "me" request answers on the main looper
 * with the account typed into the stand-in login screen, holding the asked "fields" (id and
 * name when none are asked); email only when it was typed and the "email" permission was asked.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        String fields = parameters.getString("fields", "id,name");
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", accessToken.userId);
                } else if (field.equals("name")) {
                    me.put("name", accessToken.name);
                } else if (field.equals("email") && accessToken.permissions.contains("email")
                        && accessToken.email != null && !accessToken.email.isEmpty()) {
                    me.put("email", accessToken.email);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
