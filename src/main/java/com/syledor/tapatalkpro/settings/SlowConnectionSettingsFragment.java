/*
 * Offers three checkboxes, grouped under one category, that choose whether avatars, photo previews
 * and topic images load on a cellular connection. Three public static readers return the same
 * choices. Each reader uses the same key as its checkbox and returns true when nothing is stored,
 * matching the checkboxes' defaults of true. The screen is built in onActivityCreated and
 * installed only after all three checkboxes are added.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

@Deprecated
public final class SlowConnectionSettingsFragment extends PreferenceFragment {

    private AppCompatActivity activity;
    private PreferenceScreen screen;
    private PreferenceCategory category;

    /**
     * The key must stay identical to the avatar checkbox's key, or this reader will not see the
     * user's choice and will keep returning its true fallback.
     */
    public static boolean shouldLoadAvatarOnSlowConn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefernece.avatar.withslowconn", true);
    }

    public static boolean shouldLoadPhotoOnSlowConn(Context context) {
        // Reads through AppPrefs rather than PreferenceManager, with the same key as the photo
        // preview checkbox and the same true fallback.
        return AppPrefs.getDefaultPrefs(context).getBoolean("prefernece.photo.withslowconn", true);
    }

    public static boolean shouldLoadTopicImgOnSlowConn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("prefernece.topic_img.withslowconn", true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super.onActivityCreated and before any preference is created, so the screen
        // is built under the refreshed theme.
        ThemeUtils.refreshActivityTheme(getActivity());
        super.onActivityCreated(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        // Assumes the host has a support action bar; a null bar here would throw.
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(activity.getResources().getString(R.string.settings_editslowconnection));
        actionBar.setDisplayHomeAsUpEnabled(true);
        PreferenceManager preferenceManager = getPreferenceManager();
        screen = preferenceManager.createPreferenceScreen(activity);
        category = new PreferenceCategory(activity);
        category.setTitle(R.string.download_image_in_cellular_connection);
        // The category is added to the screen before its checkboxes, so each checkbox attaches to
        // the screen's PreferenceManager when added.
        screen.addPreference(category);

        CheckBoxPreference avatar = new CheckBoxPreference(activity);
        avatar.setKey("prefernece.avatar.withslowconn");
        avatar.setTitle(activity.getString(R.string.settings_showuseravatar));
        avatar.setDefaultValue(true);
        // Returning true accepts each toggle, so the framework stores it under the key; the photo
        // and topic image checkboxes do the same.
        avatar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        category.addPreference(avatar);

        CheckBoxPreference attach = new CheckBoxPreference(activity);
        attach.setKey("prefernece.photo.withslowconn");
        attach.setTitle(activity.getString(R.string.settings_showphotopreview));
        attach.setDefaultValue(true);
        attach.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        category.addPreference(attach);

        CheckBoxPreference topic_img = new CheckBoxPreference(activity);
        topic_img.setKey("prefernece.topic_img.withslowconn");
        topic_img.setTitle(R.string.settings_showphotos);
        topic_img.setDefaultValue(true);
        topic_img.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        category.addPreference(topic_img);
        setPreferenceScreen(screen);
    }
}
