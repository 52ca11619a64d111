package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase instance id (a host service): the device token is a random id made once
 * per install and kept in SharedPreferences. The app passes no Context, so the running
 * Application is found through ActivityThread; where none is reachable the token is a random id
 * kept for the life of the process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
            Context context = null;
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
            }
            if (context != null) {
                SharedPreferences preferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
                if (preferences.contains("token")) {
                    token = preferences.getString("token", token);
                } else {
                    preferences.edit().putString("token", token).commit();
                }
            }
        }
        return token;
    }
}
