/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook, not served): the token the sign-in
 * stand-in hands back, with the user it belongs to, the permissions granted and the profile the
 * user gave at sign-in (the stand-in has no Graph server, so the profile travels with the token).
 * The current token lives in memory for the life of the process.
 */
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    final String name;
    final String email;
    final String birthday;

    AccessToken(String token, String userId, Set<String> permissions, String name, String email, String birthday) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.name = name;
        this.email = email;
        this.birthday = birthday;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Replaces the current token (null signs out) and tells the running trackers. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = current;
            current = token;
        }
        AccessTokenTracker.notifyChanged(old, token);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
