/*
 * Thin wrappers over FlurryAgent event logging: a plain event, or an event with one name and value
 * packed into a single-entry map.
 */
package com.syledor.tapatalkpro.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public final class FlurryLogger {
    static void logEvent(String key) {
        // Any exception from the logging call is swallowed, so the caller carries on.
        try {
            FlurryAgent.logEvent(key);
        } catch (Exception ex) {
        }
    }

    static void logEventWithParam(String key, String param, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(param, value);
        FlurryAgent.logEvent(key, map);
    }
}
