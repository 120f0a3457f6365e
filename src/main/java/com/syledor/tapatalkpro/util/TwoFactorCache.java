/*
 * Keeps one string per forum in a private SharedPreferences file, keyed by forum id and stored as
 * the save time in milliseconds, a comma, then the value. Reads return an empty string for a
 * non-positive id, a missing or malformed entry, or one older than 30 days. Writes replace any
 * earlier entry and stamp it with the current time.
 */
package com.syledor.tapatalkpro.util;

import android.content.SharedPreferences;

import com.syledor.tapatalkpro.TapatalkApp;

public final class TwoFactorCache {

    public static String getCachedValue(int forumId) {
        if (forumId <= 0) {
            return "";
        }
        String cache = getPreferences().getString(String.valueOf(forumId), "");
        // Splitting at the first comma lets the value itself contain commas: 1000,a,b gives time
        // 1000 and value a,b.
        int position = cache.indexOf(",");
        if (position < 0) {
            return "";
        }
        String lastCachedStr = cache.substring(0, position);
        String cachedValue = cache.substring(position + 1);
        long lastCached;
        try {
            lastCached = Long.valueOf(lastCachedStr);
        } catch (NumberFormatException e) {
            return "";
        }
        // Entries older than 30 days are treated as expired
        if ((System.currentTimeMillis() - lastCached) / 1000 > 30 * 24 * 60 * 60) {
            cachedValue = "";
        }
        return cachedValue;
    }

    public static void clearCache() {
        getPreferences()
            .edit()
            .clear()
            .apply();
    }

    public static void putCachedValue(int forumId, String cachedValue) {
        if (forumId > 0 && !StringUtils.isEmpty(cachedValue)) {
            String key = String.valueOf(forumId);
            SharedPreferences preferences = getPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            if (preferences.contains(key)) {
                editor.remove(key);
            }
            if (!StringUtils.isEmpty(cachedValue)) {
                long lastCached = System.currentTimeMillis();
                editor.putString(key, lastCached + "," + cachedValue);
            }
            editor.apply();
        }
    }

    private static SharedPreferences getPreferences() {
        return TapatalkApp.getInstance()
            .getSharedPreferences("com.syledor.tapatalkpro.twofactor", 0);
    }

    /**
     * Unlike the other methods this does not check forumId, so a key for any id can be removed.
     */
    public static void removeCachedValue(int forumId) {
        String key = String.valueOf(forumId);
        SharedPreferences preferences = getPreferences();
        if (preferences.contains(key)) {
            preferences.edit().remove(key).apply();
        }
    }
}
