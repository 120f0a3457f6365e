package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;

import java.io.File;

/**
 * The look-and-feel preferences: theme, what cards and posts show, the browser and download
 * folder, and the push switches read by the settings screens. All live in the default
 * preferences, except the push cache ("pushsetting_remote_cache") the push settings screen keeps.
 */
public final class ThemeSettings {
    /** "0" light (default), "1" dark. */
    static final String KEY_THEME = "prefernece.theme";
    static final String KEY_EXTERNAL_BROWSER = "prefernece.externalbrowser";
    static final String KEY_DOWNLOAD_DIR = "prefernece.download";
    static final String KEY_HIDE_FOLLOW = "social_setting_hide_follow";
    /** Thread view (EditDiscussionSettingsFragment). */
    static final String KEY_VIEW_AVATAR = "editdiscussionview_showuseravatar";
    static final String KEY_VIEW_PHOTOS = "editdiscussionview_showphotos";
    static final String KEY_VIEW_OPTION = "editdiscussionview_showoption";
    /** Discussion cards (DiscussionCardSettingsFragment). */
    static final String KEY_CARD_AVATAR = "editdiscussioncard_showuseravatar";
    static final String KEY_CARD_PHOTO = "editdiscussioncard_showphotopreview";
    static final String KEY_CARD_CONTENT = "editdiscussioncard_showcontentpreview";
    /** Push settings cache. */
    static final String PUSH_PREFS = "pushsetting_remote_cache";
    static final String KEY_RECOMMEND_TOPIC = "pushsetting_recommend_topic";
    /** Comma list of the push types (NT_PM, NT_LIKE, ...) the forum sends; none stored = all. */
    static final String KEY_PUSH_TYPES = "pushsetting_types";

    private ThemeSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isLightTheme(Context context) {
        return !"1".equals(prefs(context).getString(KEY_THEME, "0"));
    }

    public static boolean isDarkTheme(Context context) {
        return !isLightTheme(context);
    }

    /**
     * The brand colours are used for bars, tabs and badges on the light theme; the dark theme
     * keeps its own dark bars.
     */
    public static boolean isCustomTheme(Context context) {
        return isLightTheme(context);
    }

    /** Links open in the device browser instead of the in-app web view. Off by default. */
    public static boolean isUseExternalBrowser(Context context) {
        return prefs(context).getBoolean(KEY_EXTERNAL_BROWSER, false);
    }

    /**
     * The download folder: the public external folder named by "prefernece.download"
     * ("download" by default), where the download manager puts the files.
     */
    public static String getDownloadDir(Context context) {
        String name = prefs(context).getString(KEY_DOWNLOAD_DIR, "download");
        File dir = Environment.getExternalStoragePublicDirectory(name);
        return dir.getAbsolutePath();
    }

    /** Avatars next to posts in a thread. On by default. */
    public static boolean isShowAvatar(Context context) {
        return prefs(context).getBoolean(KEY_VIEW_AVATAR, true);
    }

    /** Photos in posts and blog cards. On by default. */
    public static boolean isPhotoEnabled(Context context) {
        return prefs(context).getBoolean(KEY_VIEW_PHOTOS, true);
    }

    /** The quick action row (like, thank) under posts. On by default. */
    public static boolean isShowOption(Context context) {
        return prefs(context).getBoolean(KEY_VIEW_OPTION, true);
    }

    /** Avatars on discussion cards. On by default. */
    public static boolean isShowUserAvatar(Context context) {
        return prefs(context).getBoolean(KEY_CARD_AVATAR, true);
    }

    /** The photo preview on discussion cards. On by default. */
    public static boolean isShowPhotoPreview(Context context) {
        return prefs(context).getBoolean(KEY_CARD_PHOTO, true);
    }

    /** The short content preview on discussion cards. On by default. */
    public static boolean isShowShortContent(Context context) {
        return prefs(context).getBoolean(KEY_CARD_CONTENT, true);
    }

    /** Follow buttons and follower counts are hidden (and auto-follow off). Off by default. */
    public static boolean isFollowHidden(Context context) {
        return prefs(context).getBoolean(KEY_HIDE_FOLLOW, false);
    }

    /** Push of recommended (top) topics, shared by all forums. On by default. */
    public static boolean isRecommendTopicEnabled(Context context) {
        return context.getSharedPreferences(PUSH_PREFS, Activity.MODE_PRIVATE).getBoolean(KEY_RECOMMEND_TOPIC, true);
    }

    /** Whether the forum sends this push type ("NT_PM", "NT_LIKE", ...). */
    public static boolean isPushTypeSupported(Context context, String type) {
        String types = context.getSharedPreferences(PUSH_PREFS, Activity.MODE_PRIVATE).getString(KEY_PUSH_TYPES, "");
        if (types == null || types.trim().length() == 0) {
            return true;
        }
        for (String t : types.split(",")) {
            if (t.trim().equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /** 0 when the system blocks this app's notifications, 1 when they can be shown. */
    public static int getNotificationLevel(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
    }
}
