package com.syledor.tools;

import android.util.Log;

/**
 * Log lines that trace a flow across screens (for example the forum sign-in, tag
 * "track_account"). Each goes to the Android log under its own tag, prefixed "trace/".
 */
public final class TrackLogger {
    private TrackLogger() {
    }

    public static void info(String tag, String message) {
        Log.i("trace/" + tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e("trace/" + tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d("trace/" + tag, String.valueOf(message));
    }
}
