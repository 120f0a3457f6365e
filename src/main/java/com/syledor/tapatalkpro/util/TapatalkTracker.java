package com.syledor.tapatalkpro.util;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics: every event goes to Flurry (FlurryAgent). Events for ALL targets are also
 * written to the app log under the tag "TapatalkTracker". Failures of the analytics service never
 * reach the caller. Callers use both the instance and the class, so every method is static and
 * getInstance only hands out the one tracker.
 */
public final class TapatalkTracker {
    private static final String TAG = "TapatalkTracker";
    private static TapatalkTracker instance;

    /** Where an event goes: every target, or Flurry only. */
    public enum TrackerType {
        ALL, Flurry
    }

    private TapatalkTracker() {
    }

    public static synchronized TapatalkTracker getInstance() {
        if (instance == null) {
            instance = new TapatalkTracker();
        }
        return instance;
    }

    /** Sets the tracker up before the first event. */
    public static void init() {
        getInstance();
    }

    public static void trackEvent(String event) {
        trackEvent(event, TrackerType.ALL);
    }

    public static void trackEvent(String event, TrackerType type) {
        send(event, null, type);
    }

    /** An event with one property. */
    public static void trackEvent(String event, String key, String value, TrackerType type) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        send(event, params, type);
    }

    /** An action done from a screen: the screen is the event, the action its "Action" property. */
    public static void trackEvent(String source, String action, TrackerType type) {
        trackEvent(source, "Action", action, type);
    }

    public static void trackEventWithProperties(String event, Map<String, Object> properties, TrackerType type) {
        Map<String, String> params = new HashMap<>();
        if (properties != null) {
            for (Map.Entry<String, Object> e : properties.entrySet()) {
                params.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send(event, params, type);
    }

    /**
     * A tap on a feed card: "<source> Card: <action>", with the card's position and the feed
     * page it was on.
     */
    public static void trackCardEvent(String source, int position, int page, String action, TrackerType type) {
        Map<String, String> params = new HashMap<>();
        params.put("CardPosition", String.valueOf(position));
        params.put("Page", String.valueOf(page));
        send(source + " Card: " + action, params, type);
    }

    /** A tap on a link preview card in a post. */
    public static void trackCardClick() {
        send("Link Card: Clicked", null, TrackerType.ALL);
    }

    private static void send(String event, Map<String, String> params, TrackerType type) {
        if (event == null || event.length() == 0) {
            return;
        }
        try {
            if (params == null || params.isEmpty()) {
                FlurryAgent.logEvent(event);
            } else {
                FlurryAgent.logEvent(event, params);
            }
        } catch (Exception e) {
            Log.w(TAG, "analytics failed for " + event, e);
        }
        if (type == null || type == TrackerType.ALL) {
            Log.i(TAG, params == null || params.isEmpty() ? event : event + " " + params);
        }
    }
}
