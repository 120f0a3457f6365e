/*
 * Stand-in for Flurry Analytics' FlurryAgent (com.flurry.android, not served). Only the two
 * logEvent calls the app makes. Nothing is sent anywhere: each event is written to the device
 * log under the tag "FlurryAgent", with its parameters.
 */
package com.flurry.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, String.valueOf(eventId));
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (parameters == null || parameters.isEmpty()) {
            logEvent(eventId);
        } else {
            Log.i(TAG, eventId + " " + new TreeMap<>(parameters));
        }
    }
}
