package com.syledor.tapatalkpro.util;

import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.TapatalkApp;

/** Writes to the app's default preferences without a context at hand. */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(TapatalkApp.getInstance()).edit().putBoolean(key, value).apply();
    }
}
