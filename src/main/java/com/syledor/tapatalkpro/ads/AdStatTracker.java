package com.syledor.tapatalkpro.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.bean.ForumStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Counts, per day and forum, how often each ad place was viewed (for example "blog_view" of type
 * "blog", or the thread banner). The counts are kept in the app's preferences; update drops the
 * days before today.
 */
public class AdStatTracker {
    static final String PREFS = "ad_stats";

    private final Context context;

    public AdStatTracker(Context context) {
        this.context = context;
    }

    /** One view of the place. */
    public void track(ForumStatus forumStatus, String place) {
        track(forumStatus, place, null, 1);
    }

    /** Adds count views of the place, of the given type (may be null). Without a forum, nothing. */
    public void track(ForumStatus forumStatus, String place, String type, int count) {
        if (forumStatus == null || place == null || count <= 0) {
            return;
        }
        String key = today() + "|" + forumStatus.getForumId() + "|" + place + "|" + (type == null ? "" : type);
        SharedPreferences prefs = prefs();
        prefs.edit().putInt(key, prefs.getInt(key, 0) + count).apply();
    }

    /**
     * One view of the banner placed after post number position; counted only when the thread has
     * that many replies, so the banner was really in the thread.
     */
    public void trackBanner(ForumStatus forumStatus, String name, int position, int replyCount) {
        if (position < 0 || position > replyCount) {
            return;
        }
        track(forumStatus, name, null, 1);
    }

    /** Drops the counts of earlier days. */
    public void update() {
        String today = today() + "|";
        SharedPreferences prefs = prefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!entry.getKey().startsWith(today)) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
