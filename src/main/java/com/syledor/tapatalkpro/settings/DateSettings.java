package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

/**
 * The date and time display preferences, read where times are shown. They are the keys the time
 * format screen (TimeFormatSettingsFragment) writes, read without its one-time migration so that
 * this class has no dependency on the screen.
 */
public final class DateSettings {
    static final String KEY_SMART_TIME = "settings_showsmarttime";
    static final String KEY_OLD_TIME_CHOICE = "prefernece.timechoice";
    static final String KEY_TIME_FORMAT_SET = "prefernece.default";
    static final String KEY_TWENTY_FOUR_HOUR = "prefernece.timeformat";

    private DateSettings() {
    }

    /**
     * Relative ("smart") times such as "5 minutes ago". On by default; before the user sets it,
     * the old "prefernece.timechoice" value "0" (or none) means on.
     */
    public static boolean isRelativeTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains(KEY_SMART_TIME)) {
            return prefs.getBoolean(KEY_SMART_TIME, true);
        }
        return "0".equalsIgnoreCase(prefs.getString(KEY_OLD_TIME_CHOICE, "0"));
    }

    /**
     * 24 hour clock: the stored choice once the user has set one, the system setting before.
     */
    public static boolean isTwentyFourHour(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.getBoolean(KEY_TIME_FORMAT_SET, false)) {
                return prefs.getBoolean(KEY_TWENTY_FOUR_HOUR, false);
            }
            return DateFormat.is24HourFormat(context);
        } catch (Exception e) {
            return false;
        }
    }
}
