package com.facebook;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token: holds the account typed into the stand-in login
 * screen (id, name, email) and the permissions asked for, which the stand-in "me" request
 * answers from.
 */
public class AccessToken {

    final String userId;
    final String name;
    final String email;
    final Set<String> permissions;

    public AccessToken(String userId, String name, String email, Set<String> permissions) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.permissions = permissions;
    }
}
