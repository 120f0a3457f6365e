/*
 * Stand-in for the Facebook SDK's AccessTokenTracker (com.facebook, not served): tells its
 * subclass whenever the current token changes. It tracks from construction until stopTracking.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> TRACKERS = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (TRACKERS) {
            if (!TRACKERS.contains(this)) {
                TRACKERS.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (TRACKERS) {
            TRACKERS.remove(this);
        }
    }

    static void notifyChanged(AccessToken oldToken, AccessToken newToken) {
        List<AccessTokenTracker> copy;
        synchronized (TRACKERS) {
            copy = new ArrayList<AccessTokenTracker>(TRACKERS);
        }
        for (AccessTokenTracker tracker : copy) {
            tracker.onCurrentAccessTokenChanged(oldToken, newToken);
        }
    }
}
