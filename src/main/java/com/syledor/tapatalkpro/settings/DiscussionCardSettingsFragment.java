/*
 * Builds, in code rather than from XML, a settings screen for how discussion cards look: six
 * checkboxes and one font size list, each bound by key to a stored preference. All the work
 * happens in onActivityCreated. It sets the support action bar's title and up arrow, then creates,
 * keys and adds each preference to one PreferenceScreen. That screen is installed with
 * setPreferenceScreen only after all seven preferences are added. The checkbox listeners accept
 * every change, so the framework stores each toggle under its key, while the font list also
 * rewrites its own summary.
 */
package com.syledor.tapatalkpro.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class DiscussionCardSettingsFragment extends PreferenceFragment {

    private PreferenceScreen screen;
    private AppCompatActivity activity;

    /**
     * Takes no arguments and sets no Bundle, so everything the screen shows comes from stored
     * preferences.
     */
    public static DiscussionCardSettingsFragment newInstance() {
        DiscussionCardSettingsFragment fragment = new DiscussionCardSettingsFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super.onActivityCreated and before any preference is created, so the screen
        // is built under the refreshed theme.
        ThemeUtils.refreshActivityTheme(getActivity());
        super.onActivityCreated(savedInstanceState);
        // The cast and the action bar calls need the host to be an AppCompatActivity with a
        // support action bar; a null bar here would throw.
        activity = (AppCompatActivity)this.getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(activity.getResources().getString(R.string.settings_editdiscussioncard));
        actionBar.setDisplayHomeAsUpEnabled(true);
        PreferenceManager preferenceManager = getPreferenceManager();
        screen = preferenceManager.createPreferenceScreen(activity);

        CheckBoxPreference titleprefernce_read = new CheckBoxPreference(activity);
        titleprefernce_read.setKey("titlegrayed");
        titleprefernce_read.setTitle(R.string.settings_grayout_readdiscussion);
        // Only this checkbox and the unread-tab one default to false; the other four default to
        // true when nothing is stored.
        titleprefernce_read.setDefaultValue(false);
        // Returning true accepts the new value, which lets the framework write it under the key;
        // every checkbox below follows the same pattern.
        titleprefernce_read.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        screen.addPreference(titleprefernce_read);

        CheckBoxPreference photoPreviewPrefernce = new CheckBoxPreference(activity);
        photoPreviewPrefernce.setKey("editdiscussioncard_showphotopreview");
        photoPreviewPrefernce.setTitle(R.string.settings_showphotopreview);
        photoPreviewPrefernce.setDefaultValue(true);
        // The checked state is seeded from ThemeSettings instead of relying only on the default;
        // the avatar checkbox does the same, while the others rely on their stored value or
        // default.
        photoPreviewPrefernce.setChecked(ThemeSettings.isShowPhotoPreview(activity));
        photoPreviewPrefernce.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        screen.addPreference(photoPreviewPrefernce);

        CheckBoxPreference contentPreviewPrefernce = new CheckBoxPreference(activity);
        contentPreviewPrefernce.setKey("editdiscussioncard_showcontentpreview");
        contentPreviewPrefernce.setTitle(R.string.settings_showcontentpreview);
        contentPreviewPrefernce.setDefaultValue(true);
        contentPreviewPrefernce.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        screen.addPreference(contentPreviewPrefernce);

        CheckBoxPreference userAvatarPrefernce = new CheckBoxPreference(activity);
        userAvatarPrefernce.setKey("editdiscussioncard_showuseravatar");
        userAvatarPrefernce.setTitle(R.string.settings_showuseravatar);
        userAvatarPrefernce.setDefaultValue(true);
        userAvatarPrefernce.setChecked(ThemeSettings.isShowUserAvatar(activity));
        userAvatarPrefernce.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        screen.addPreference(userAvatarPrefernce);

        CheckBoxPreference prefixPrefernce = new CheckBoxPreference(activity);
        prefixPrefernce.setKey("editdiscussioncard_showprefix");
        prefixPrefernce.setTitle(R.string.settings_showprefix);
        prefixPrefernce.setDefaultValue(true);
        prefixPrefernce.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        screen.addPreference(prefixPrefernce);

        CheckBoxPreference removeReadPrefernce = new CheckBoxPreference(activity);
        removeReadPrefernce.setKey("editdiscussioncard_removeread_inunreadtab");
        removeReadPrefernce.setTitle(R.string.settings_removeread_inunreadtab);
        removeReadPrefernce.setDefaultValue(false);
        removeReadPrefernce.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        screen.addPreference(removeReadPrefernce);

        // Final so the anonymous listener below can call findIndexOfValue and getEntries on it.
        final ListPreference fontsize = new ListPreference(activity);
        fontsize.setDefaultValue(activity.getString(R.string.setting_font_title));
        fontsize.setEntries(R.array.font_size_array);
        fontsize.setEntryValues(R.array.new_font_size_value);
        fontsize.setDialogTitle(R.string.setting_font_title);
        fontsize.setKey("editdiscussioncard_fontsize");
        fontsize.setTitle(R.string.setting_font_title);
        // This later call replaces the string default set above, so "0" is the default that
        // applies.
        fontsize.setDefaultValue("0");
        // The current value is read straight from AppPrefs under the same key, and the summary is
        // set from the matching entry, so the label shows the current choice before any change.
        fontsize.setValue(AppPrefs.getDefaultPrefs(activity).getString("editdiscussioncard_fontsize", "0"));
        fontsize.setSummary(fontsize.getEntry());
        fontsize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is the chosen entry value, and its index in the values array picks the
                // label at the same index in the entries array; for example, choosing the third
                // value gives index 2 and the summary entries[2]. This works only while both
                // arrays have the same length and order.
                int p = fontsize.findIndexOfValue(newValue.toString());
                preference.setSummary((fontsize.getEntries())[p]);

                return true;
            }
        });

        screen.addPreference(fontsize);
        setPreferenceScreen(screen);
    }

}
