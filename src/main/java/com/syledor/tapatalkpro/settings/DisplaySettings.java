package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Display preferences of the lists, as the discussion card settings screen stores them.
 */
public final class DisplaySettings {
    /** The "gray out read discussions" checkbox of DiscussionCardSettingsFragment. */
    static final String KEY_GRAY_READ = "titlegrayed";

    private DisplaySettings() {
    }

    /** Read items are drawn grayed out. Off until the user turns it on. */
    public static boolean isGrayReadEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_GRAY_READ, false);
    }
}
