/*
 * Stand-in for Flurry Analytics' FlurryAgent (com.flurry.android, not served). Only the two
 * logEvent calls the app makes. Nothing is sent anywhere: each event goes to the log under the
 * tag "FlurryAgent" and into a short in-memory list of the latest events.
 */
package com.flurry.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final int KEPT = 200;
    private static final List<String> EVENTS = new ArrayList<>();

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        record(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        record(eventId, parameters);
    }

    private static void record(String eventId, Map<String, String> parameters) {
        String line = parameters == null || parameters.isEmpty() ? String.valueOf(eventId)
                : eventId + " " + new HashMap<>(parameters);
        synchronized (EVENTS) {
            EVENTS.add(line);
            if (EVENTS.size() > KEPT) {
                EVENTS.remove(0);
            }
        }
        Log.i(TAG, line);
    }

    /** The latest events, oldest first (a copy). */
    static List<String> recentEvents() {
        synchronized (EVENTS) {
            return Collections.unmodifiableList(new ArrayList<>(EVENTS));
        }
    }
}
