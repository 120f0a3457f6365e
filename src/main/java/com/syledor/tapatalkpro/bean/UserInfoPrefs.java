/*
 * Keeps the signed-in user's profile in the app's default SharedPreferences through one shared
 * instance. saveUserInfo copies a server user object, plus optional update and confirmation
 * objects, into the keys defined in PrefsKey; the getters and small setters then read or adjust
 * single keys. Every access goes through the context stored by the latest getInstance call. Writes
 * use apply(), so they are queued for disk, while later reads through the same preferences already
 * see them.
 */
package com.syledor.tapatalkpro.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.syledor.tapatalkpro.action.ProfileUpdateAction;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.DateParser;
import com.syledor.tapatalkpro.util.LinkOpener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.net.JsonConfigReader;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public final class UserInfoPrefs {
    /**
     * Set on every getInstance call; the holder creates the instance with this field still null.
     */
    private Context context;

    private UserInfoPrefs() {
    }

    // used by UserInfoPrefsHolder to create the single instance
    UserInfoPrefs(byte unused) {
        // This package-private overload lets the holder build the shared object while the
        // no-argument constructor stays private. The byte only selects the overload.
        this();
    }

    public static UserInfoPrefs getInstance(Context context) {
        final UserInfoPrefs instance = UserInfoPrefsHolder.instance;
        // Stores the application context rather than the caller's, so the shared instance does not
        // keep an Activity reachable. Each call overwrites the field.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Opens the profile-editing page in a titled web view. It needs no stored state, hence static.
     */
    public static void openEditProfile(Activity activity) {
        LinkOpener.openWebViewWithTitle(
                activity,
                ForumRequestBuilder.buildEditProfileUrl(activity),
                activity.getString(R.string.edit_profile)
        );
    }

    public boolean needsUserInfoConfirmation() {
        final SharedPreferences prefs = AppPrefs.getDefaultPrefs(context);
        // True only when a confirmation flag has been stored and it is false. If the key was never
        // stored, the result is false and no confirmation is asked for.
        return prefs.contains(PrefsKey.HAS_CONFIRMED_USER_INFO) && !isUserInfoConfirmed();
    }

    private boolean isUserInfoConfirmed() {
        final SharedPreferences prefs = AppPrefs.getDefaultPrefs(context);
        return prefs.getBoolean(
                PrefsKey.HAS_CONFIRMED_USER_INFO,
                false
        );
    }

    public final void saveUserInfo(@NonNull JSONObject userInfo,
                                   JSONObject settingsUpdated,
                                   JSONObject settingsConfirmed) {
        final JsonConfigReader userInfoReader = new JsonConfigReader(userInfo);
        final SharedPreferences.Editor editor = AppPrefs.getDefaultPrefs(context).edit();
        // Any exception below is swallowed, and the finally block still applies the editor. Puts
        // made before the failure are saved; later ones are not.
        try {
            final String AU_ID = "au_id";
            // -1 is stored when the user object has no au_id.
            editor.putInt(PrefsKey.AU_ID, userInfoReader.optInt(AU_ID, -1));

            final String COVER = "cover";
            final String AVATAR = "avatar";
            final String AVATAR_URL = "avatar_url";
            final String BIRTHDAY = "birthday";
            final String DESCRIPTION = "description";
            final String FIRST_NAME = "first_name";
            final String GENDER = "gender";
            final String LANGUAGES = "language";
            final String LAST_NAME = "last_name";
            final String LINK = "link";
            final String LOCALE = "locale";
            final String LOCATION = "location";
            final String NAME = "name";
            final String SIGNATURE = "signature";
            final String STATUS_MESSAGE = "status_message";
            final String MIN_AGE = "minAge";
            final String MAX_AGE = "maxAge";

            // Missing text fields are stored as empty strings, replacing any older value, so a
            // partial user object clears the fields it omits.
            editor.putString(PrefsKey.COVER, userInfoReader.optString(COVER, ""));
            editor.putString(PrefsKey.AVATAR, userInfoReader.optString(AVATAR, ""));
            editor.putString(PrefsKey.AVATAR_URL, userInfoReader.optString(AVATAR_URL, ""));
            editor.putString(PrefsKey.BIRTHDAY, userInfoReader.optString(BIRTHDAY, ""));
            editor.putString(PrefsKey.DESCRIPTION, userInfoReader.optString(DESCRIPTION, ""));
            editor.putString(PrefsKey.FIRST_NAME, userInfoReader.optString(FIRST_NAME, ""));
            editor.putString(PrefsKey.GENDER, userInfoReader.optString(GENDER, ""));
            editor.putString(PrefsKey.LANGUAGES, userInfoReader.optString(LANGUAGES, ""));
            editor.putString(PrefsKey.LAST_NAME, userInfoReader.optString(LAST_NAME, ""));
            editor.putString(PrefsKey.LINK, userInfoReader.optString(LINK, ""));
            editor.putString(PrefsKey.LOCALE, userInfoReader.optString(LOCALE, ""));
            editor.putString(PrefsKey.LOCATION, userInfoReader.optString(LOCATION, ""));
            editor.putString(PrefsKey.NAME, userInfoReader.optString(NAME, ""));
            editor.putString(PrefsKey.SIGNATURE, userInfoReader.optString(SIGNATURE, ""));
            editor.putString(PrefsKey.STATUS_MESSAGE, userInfoReader.optString(STATUS_MESSAGE, ""));
            editor.putString(PrefsKey.MIN_AGE, userInfoReader.optString(MIN_AGE, ""));
            editor.putString(PrefsKey.MAX_AGE, userInfoReader.optString(MAX_AGE, ""));

            final String ACCEPT_PP = "accept_pp";
            editor.putBoolean(PrefsKey.ACCEPT_PP, userInfoReader.getBoolean(ACCEPT_PP));

            final String LONGITUDE = "longitude";
            editor.putString(PrefsKey.LONGITUDE, userInfoReader.optString(LONGITUDE, ""));

            final String LATITUDE = "latitude";
            editor.putString(PrefsKey.LATITUDE, userInfoReader.optString(LATITUDE, ""));

            final String LAST_ACTIVITY = "last_activity";
            final String REGISTER = "register";
            // Parses the server's "updated" and "created" strings, on a 24-hour clock with ASCII
            // digits whatever the device's locale.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            // Last activity prefers the settings object's updated time, parsed with the format
            // above and divided by 1000 using integer division (1500 becomes 1). Otherwise
            // userInfo's last_activity is copied as is, or 0 when absent.
            if (settingsUpdated != null && settingsUpdated.has("updated")) {
                final String updated = settingsUpdated.optString("updated", "");
                editor.putLong(PrefsKey.LAST_ACTIVITY,
                        DateParser.parseTime(updated, format) / 1000);
            } else {
                editor.putLong(PrefsKey.LAST_ACTIVITY,
                        userInfoReader.optLong(LAST_ACTIVITY, 0L));
            }
            if (settingsUpdated != null && settingsUpdated.has("created")) {
                // Same choice for the registration time, with created defaulting to the text 0
                // before parsing.
                final String created = settingsUpdated.optString("created", "0");
                editor.putLong(PrefsKey.REGISTER,
                        DateParser.parseTime(created, format) / 1000);
            } else {
                editor.putLong(PrefsKey.REGISTER,
                        userInfoReader.optLong(REGISTER, 0L));
            }
            // Read before apply() runs, so this is the flag stored by an earlier save or by
            // setUserInfoConfirmed, not anything written above.
            final boolean hasConfirmedUserInfoFromUpdatedOrCreated = isUserInfoConfirmed();
            final JsonConfigReader configReader = new JsonConfigReader(settingsConfirmed);
            final String CONFIRMED_USERINFO = "confirmed_userinfo";
            final boolean hasConfirmedUserInfoFromConfirmed = configReader.optBoolean(
                    CONFIRMED_USERINFO,
                    false);
            // Holds the confirmed state, as the OR of the earlier flag and confirmed_userinfo.
            // Once true it stays true across saves: a stored true with confirmed_userinfo false
            // still stores true.
            final boolean needsConfirmUserInfo =
                    hasConfirmedUserInfoFromUpdatedOrCreated || hasConfirmedUserInfoFromConfirmed;
            // Writing the key, even as false, is what lets needsUserInfoConfirmation return true
            // afterwards.
            editor.putBoolean(PrefsKey.HAS_CONFIRMED_USER_INFO, needsConfirmUserInfo);
        } catch (Exception ignored) {
        } finally {
            editor.apply();
        }
    }

    public int getFollowerCount() {
        return AppPrefs.getDefaultPrefs(context).getInt(PrefsKey.FOLLOWER_COUNT, 0);
    }

    /**
     * Negative counts are clamped, so -3 is stored as 0; setFollowingCount clamps the same way.
     */
    public void setFollowerCount(int followerCount) {
        if (followerCount < 0) {
            followerCount = 0;
        }
        AppPrefs.getDefaultPrefs(context).edit().putInt(PrefsKey.FOLLOWER_COUNT, followerCount)
                .apply();
    }

    public int getFollowingCount() {
        return AppPrefs.getDefaultPrefs(context).getInt(PrefsKey.FOLLOWING_COUNT, 0);
    }

    public void setFollowingCount(int count) {
        if (count < 0) {
            count = 0;
        }
        AppPrefs.getDefaultPrefs(context).edit().putInt(PrefsKey.FOLLOWING_COUNT, count).apply();
    }

    public String getGender() {
        return AppPrefs.getDefaultPrefs(context).getString(PrefsKey.GENDER, "");
    }

    /**
     * Set user avatar
     *
     * @param avatarUrl The URL of the avatar to set.
     */
    public void setAvatar(final String avatarUrl) {
        // Writes both avatar keys, so getAvatar returns the new URL whichever key it reads first.
        final SharedPreferences.Editor editor = AppPrefs.getDefaultPrefs(context).edit();
        editor.putString(PrefsKey.AVATAR_URL, avatarUrl);
        editor.putString(PrefsKey.AVATAR, avatarUrl);
        editor.apply();
    }

    /**
     * Prefers AVATAR and falls back to AVATAR_URL; when both are empty, the result is the empty
     * string.
     */
    public String getAvatar() {
        final SharedPreferences prefs = AppPrefs.getDefaultPrefs(context);
        String avatarURL = prefs.getString(PrefsKey.AVATAR, "");
        if (!StringUtils.isEmpty(avatarURL)) {
            return avatarURL;
        }
        avatarURL = prefs.getString(PrefsKey.AVATAR_URL, "");
        return avatarURL;
    }

    public String getBirthday() {
        final SharedPreferences defaultPrefs =
                AppPrefs.getDefaultPrefs(context);
        return defaultPrefs.getString(PrefsKey.BIRTHDAY, "");
    }

    /**
     * @param birthday birthday value. can be local format or standard format
     * @param format   the format of param birthday, default is standard format :nnnn-nn-nn
     */
    public void updateBirthday(final String birthday, String format) {
        // The stored birthday is parsed with the standard nnnn-nn-nn pattern. The update goes
        // ahead only when that parse fails to give three parts, so a valid stored birthday is
        // never replaced here.
        final String[] standardBirthday = StringUtils.parseDateParts(
                "nnnn-nn-nn",
                getBirthday()
        );

        if (standardBirthday == null || standardBirthday.length != 3) {
            if (TextUtils.isEmpty(birthday)) {
                return;
            }
            if (TextUtils.isEmpty(format)) {
                format = "nnnn-nn-nn";
            }
            final Context context = this.context;
            final String newBirthday;
            // A non-standard format is parsed into three parts and rebuilt in the standard
            // pattern, with the parts passed in the order parseDateParts returns them. A value
            // that does not parse is dropped without saving.
            if (!format.equalsIgnoreCase("nnnn-nn-nn")) {
                String[] currentPattern = StringUtils.parseDateParts(format, birthday);
                if (currentPattern == null || currentPattern.length != 3) {
                    return;
                }
                newBirthday = StringUtils.formatDate("nnnn-nn-nn",
                        Integer.valueOf(currentPattern[0]),
                        Integer.valueOf(currentPattern[1]),
                        Integer.valueOf(currentPattern[2])
                );
            } else {
                // Input already in the standard format is stored as given, without checking it.
                newBirthday = birthday;
            }
            final SharedPreferences.Editor editor =
                    AppPrefs.getDefaultPrefs(context).edit();
            editor.putString(PrefsKey.BIRTHDAY, newBirthday);
            editor.apply();
            // The server update receives the birthday exactly as passed in, not the converted
            // newBirthday.
            new ProfileUpdateAction(context).updateBirthday(birthday, null);
        }
    }

    public String getMaxAge() {
        return AppPrefs.getDefaultPrefs(context).getString(PrefsKey.MAX_AGE, "");
    }

    public String getMinAge() {
        return AppPrefs.getDefaultPrefs(context).getString(PrefsKey.MIN_AGE, "");
    }

    /**
     * Afterwards needsUserInfoConfirmation returns false, and later saves keep the flag true
     * because they OR with it.
     */
    public void setUserInfoConfirmed() {
        AppPrefs.getDefaultPrefs(context).edit()
                .putBoolean(PrefsKey.HAS_CONFIRMED_USER_INFO, true)
                .apply();
    }

    public float getLongitude() {
        String longitudeString = AppPrefs.getDefaultPrefs(context).getString(PrefsKey.LONGITUDE, "");
        // An empty or non-numeric stored value throws inside the try and leaves 0.0f: "" gives
        // 0.0f and "12.5" gives 12.5f.
        float longitude = 0.0f;
        try {
            longitude = Float.valueOf(longitudeString);
        } catch (Exception e) {

        }
        return longitude;
    }

    public float getLatitude() {
        String latitudeString = AppPrefs.getDefaultPrefs(context).getString(PrefsKey.LATITUDE, "");
        // Same fallback to 0.0f as getLongitude.
        float latitude = 0.0f;
        try {
            latitude = Float.valueOf(latitudeString);
        } catch (Exception e) {

        }
        return latitude;
    }

    /**
     * Keys in the default SharedPreferences; renaming one leaves values saved under the old name
     * unread.
     */
    public static final class PrefsKey {
        public static final String AU_ID = "tapatalk_au_id";
        public static final String COVER = "tapatalk_cover";
        public static final String AVATAR = "tapatalk_avatar";
        public static final String AVATAR_URL = "tapatalk_avatar_url";
        public static final String BIRTHDAY = "tapatalk_birthday";
        public static final String DESCRIPTION = "tapatalk_description";
        public static final String FIRST_NAME = "tapatalk_first_name";
        public static final String GENDER = "tapatalk_gender";
        public static final String LANGUAGES = "tapatalk_language";
        public static final String LAST_NAME = "tapatalk_last_name";
        public static final String LINK = "tapatalk_link";
        public static final String LOCALE = "tapatalk_locale";
        public static final String LOCATION = "tapatalk_location";
        public static final String NAME = "tapatalk_name";
        public static final String SIGNATURE = "tapatalk_signature";
        public static final String STATUS_MESSAGE = "tapatalk_status_message";
        public static final String MIN_AGE = "tapatalk_min_age";
        public static final String MAX_AGE = "tapatalk_max_age";
        public static final String HAS_CONFIRMED_USER_INFO = "tapatalk_has_confirmed_user_info";

        public static final String LAST_ACTIVITY = "tapatalk_last_activity";
        public static final String ACCEPT_PP = "tapatalk_accept_pp";
        public static final String LONGITUDE = "tapatalk_longitude";
        public static final String LATITUDE = "profile_latitude";
        public static final String FOLLOWER_COUNT = "tapatalk_follower_count";
        public static final String FOLLOWING_COUNT = "tapatalk_following_count";
        public static final String REGISTER = "tapatalk_register";
    }
}
