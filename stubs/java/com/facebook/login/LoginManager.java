package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookLoginActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Stand-in for the Facebook SDK's login manager: login opens the stand-in login screen
 * (FacebookLoginActivity) for a result; the result, forwarded to the CallbackManager, reaches the
 * registered callback as onSuccess with the typed account, onCancel, or onError when the screen
 * gave no account.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("id") == null) {
                    callback.onError(new FacebookException("Login failed"));
                } else {
                    ArrayList<String> permissions = data.getStringArrayListExtra("permissions");
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("id"),
                            data.getStringExtra("name"), data.getStringExtra("email"),
                            new HashSet<>(permissions == null ? new ArrayList<String>() : permissions))));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookLoginActivity.class)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }
}
