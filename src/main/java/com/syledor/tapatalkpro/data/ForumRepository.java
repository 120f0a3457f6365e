package com.syledor.tapatalkpro.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.ForumItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * What the user follows, as list items: the followed forums (from ForumLoader) and the followed
 * interest tags (a set in the default prefs).
 */
public final class ForumRepository {

    static final String PREF_FOLLOWED_TAGS = "followed_interest_tags";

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
     * Stops following an interest tag.
     */
    public static void deleteTag(String tag) {
        if (tag == null) {
            return;
        }
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(TapatalkApp.getInstance());
        Set<String> tags = new HashSet<String>(prefs.getStringSet(PREF_FOLLOWED_TAGS, new HashSet<String>()));
        if (tags.remove(tag)) {
            prefs.edit().putStringSet(PREF_FOLLOWED_TAGS, tags).apply();
        }
    }
}
