package com.syledor.tapatalkpro.data;

import android.content.Context;
import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.ForumItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

/**
 * The items the user follows, as list items: the followed forums (from ForumLoader), and what is
 * stored locally about each followed interest tag.
 */
public final class ForumRepository {

    /**
     * Prefix of a tag's "show in feed" switch in the default prefs (FeedSettingsFragment's
     * PREF_TAG_PREFIX).
     */
    static final String TAG_SWITCH_PREFIX = "feedsettings_tags|";

    private ForumRepository() {
    }

    /**
     * The followed forums, in the order they were followed.
     */
    public static ArrayList<ForumItem> loadForums(Context context) {
        ArrayList<ForumItem> items = new ArrayList<ForumItem>();
        for (TapatalkForum forum : new ForumLoader().getAllForums(context)) {
            items.add(forum);
        }
        return items;
    }

    /**
     * Forgets what is stored for a tag the user no longer follows (its feed switch).
     */
    public static void deleteTag(String tag) {
        TapatalkApp app = TapatalkApp.getInstance();
        if (tag == null || app == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove(TAG_SWITCH_PREFIX + tag).apply();
    }
}
