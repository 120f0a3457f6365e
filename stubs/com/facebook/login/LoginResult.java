/*
 * Stand-in for the Facebook SDK's LoginResult (com.facebook.login, not served): the token of a
 * finished sign-in and the permissions it granted.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return accessToken.getPermissions();
    }
}
