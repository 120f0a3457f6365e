package com.syledor.tools.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * The one URL builder for the maker's web services (the code also names it ApiUrlBuilder and
 * imports it from other packages). Every URL starts at the base URL, a preference; without it the
 * host the code names is kept. The fixed URLs the code writes go through {@link #build} and are
 * moved onto the base the same way. Each URL carries the device and account session parameters,
 * so callers append their own as "&name=value".
 */
public final class ForumRequestBuilder {
    /** Default preference holding the base URL, e.g. "http://127.0.0.1:8080". */
    public static final String PREF_BASE_URL = "web_services_base_url";
    /** The services' host as the code names it. */
    public static final String DEFAULT_BASE_URL = "http://apis.forumhub.example";
    /** Default preferences written by the account sign-in (TapatalkIdSignHelper). */
    public static final String PREF_AU_ID = "tapatalk_au_id"; // UserInfoPrefs.PrefsKey.AU_ID
    public static final String PREF_TOKEN = "tapatalk_token";
    public static final String PREF_DEVICE_ID = "tapatalk_device_id";

    private ForumRequestBuilder() {
    }

    public static void setBaseUrl(Context context, String baseUrl) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_BASE_URL, baseUrl).commit();
    }

    /**
     * The URL on the base from the preference: its scheme and host are replaced, path and query
     * kept. Without the preference it is returned as given.
     */
    static String rebase(Context context, String url) {
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_BASE_URL, "");
        if (base == null || base.length() == 0 || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return trimSlash(base) + (url.startsWith("/") ? url : "/" + url);
        }
        int path = url.indexOf('/', scheme + 3);
        return trimSlash(base) + (path < 0 ? "" : url.substring(path));
    }

    /** A fixed service URL, rebased, with the session parameters appended. */
    public static String build(Context context, String url) {
        String rebased = rebase(context, url);
        return rebased + (rebased.indexOf('?') < 0 ? "?" : "&") + sessionParams(context);
    }

    /** The web page where the signed-in account edits its profile. */
    public static String buildEditProfileUrl(Context context) {
        return build(context, DEFAULT_BASE_URL + "/api/user/profile/edit");
    }

    /**
     * The feed switches of one forum. A value of -1 leaves that switch as it is, so it is not
     * sent.
     */
    public static String buildFeedUrl(Context context, String forumId, int feed, int blog, int reply, int newDiscussion) {
        StringBuilder url = new StringBuilder(build(context, DEFAULT_BASE_URL + "/api/user/account/forums/switches"));
        url.append("&fid=").append(Uri.encode(forumId));
        appendSwitch(url, "feed", feed);
        appendSwitch(url, "blog", blog);
        appendSwitch(url, "reply", reply);
        appendSwitch(url, "new_discussion", newDiscussion);
        return url.toString();
    }

    /** One e-mail notification setting of the account, e.g. ("EmailFeed", 0). */
    public static String build(Context context, String setting, int value) {
        return build(context, DEFAULT_BASE_URL + "/api/user/account/email_settings") + "&setting=" + Uri.encode(setting) + "&value=" + value;
    }

    /** An action on a chat room (e.g. 10 show it on the public profile, 9 hide it). */
    public static String build(Context context, String roomId, int action, Integer value) {
        return build(context, DEFAULT_BASE_URL + "/api/chat/room/action") + "&room_id=" + Uri.encode(roomId) + "&action=" + action
                + "&value=" + (value == null ? 0 : value.intValue());
    }

    /** device_id, au_id and token of the account session (empty when signed out). */
    static String sessionParams(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return "device_id=" + Uri.encode(getDeviceId(context)) + "&au_id=" + prefs.getInt(PREF_AU_ID, 0)
                + "&token=" + Uri.encode(prefs.getString(PREF_TOKEN, ""));
    }

    /** The Android id, or a random id kept in preferences when there is none. */
    private static String getDeviceId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString(PREF_DEVICE_ID, "");
        if (id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString();
            }
            prefs.edit().putString(PREF_DEVICE_ID, id).apply();
        }
        return id;
    }

    private static void appendSwitch(StringBuilder url, String name, int value) {
        if (value != -1) {
            url.append('&').append(name).append('=').append(value);
        }
    }

    private static String trimSlash(String base) {
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
