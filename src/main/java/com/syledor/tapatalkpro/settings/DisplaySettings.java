package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Display preferences of the lists, as the discussion card settings screen stores them.
 */
public final class DisplaySettings {
    /** The "gray out read discussions" checkbox of DiscussionCardSettingsFragment. */
    static final String KEY_GRAY_READ = "titlegrayed";

    /** Where a thread opens (EditDiscussionSettingsFragment, "prefernece.jumpunread"). */
    static final String KEY_LANDING = "prefernece.jumpunread";
    public static final int LAND_FIRST = 0;
    public static final int LAND_UNREAD = 1;
    public static final int LAND_LAST = 2;

    private DisplaySettings() {
    }

    /** LAND_FIRST (first post), LAND_UNREAD (first unread post, the default) or LAND_LAST (last post). */
    public static int getLanding(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANDING, "1");
        return "0".equals(value) ? LAND_FIRST : "2".equals(value) ? LAND_LAST : LAND_UNREAD;
    }

    /** Read items are drawn grayed out. Off until the user turns it on. */
    public static boolean isGrayReadEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_GRAY_READ, false);
    }
}
