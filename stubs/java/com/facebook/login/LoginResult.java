package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's login result: the token of the account typed into the
 * stand-in login screen.
 */
public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
