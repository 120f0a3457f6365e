/*
 * Builds a settings screen in code for how a discussion view looks: checkboxes for avatars,
 * photos, prefix and the quick reply bar, plus list choices for font size, posts per page and
 * where to land on open. onActivityCreated refreshes the theme, sets up the action bar, fills one
 * PreferenceScreen in display order and installs it last with setPreferenceScreen. The avatar and
 * photo checkboxes first copy an older stored value into their own key when that key is missing.
 * The three list preferences keep their summaries in step with the chosen value through change
 * listeners.
 */
package com.syledor.tapatalkpro.settings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class EditDiscussionSettingsFragment extends PreferenceFragment {

    private PreferenceScreen preferenceScreen;
    private AppCompatActivity activity;

    /**
     * Takes no arguments because everything the screen shows is read from preferences in
     * onActivityCreated.
     */
    public static EditDiscussionSettingsFragment newInstance() {

        EditDiscussionSettingsFragment fragment = new EditDiscussionSettingsFragment();
        return fragment;

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        // Runs before super.onActivityCreated, so the theme is applied before the framework
        // finishes its own activity-created handling.
        ThemeUtils.refreshActivityTheme(getActivity());
        super.onActivityCreated(savedInstanceState);
        // The host must be an AppCompatActivity that has a support action bar, since the cast and
        // the calls below are made without checks.
        activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.settings_editdiscussionview));
        actionBar.setDisplayHomeAsUpEnabled(true);
        preferenceScreen = getPreferenceManager().createPreferenceScreen(activity);
        CheckBoxPreference showuseravatar = new CheckBoxPreference(activity);
        showuseravatar.setKey("editdiscussionview_showuseravatar");
        showuseravatar.setTitle(R.string.settings_showuseravatar);
        showuseravatar.setDefaultValue(true);

        SharedPreferences adp = AppPrefs.getDefaultPrefs(activity);
        // Seeds the new key from "prefernece.avatar" only when the new key is absent, so an
        // earlier choice carries over; for example an old false with no new key stores false and
        // the box shows unchecked.
        if (!AppPrefs.getDefaultPrefs(activity).contains("editdiscussionview_showuseravatar")) {
            Editor rollback = adp.edit();
            rollback.putBoolean("editdiscussionview_showuseravatar",
                    adp.getBoolean("prefernece.avatar", true));
            // commit writes synchronously, so the read just below sees the seeded value.
            rollback.commit();
        }
        showuseravatar.setChecked(adp.getBoolean("editdiscussionview_showuseravatar", true));

        // Returning true lets the framework persist the new checked state; no other work is done
        // on change.
        showuseravatar.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object arg1) {

                return true;
            }
        });

        preferenceScreen.addPreference(showuseravatar);


        CheckBoxPreference showPhotos = new CheckBoxPreference(activity);
        showPhotos.setKey("editdiscussionview_showphotos");
        showPhotos.setTitle(R.string.settings_showphotos);
        showPhotos.setDefaultValue(true);
        adp = AppPrefs.getDefaultPrefs(activity);
        // Same one-time carry-over as for avatars, here from "prefernece.photo".
        if (!AppPrefs.getDefaultPrefs(activity).contains("editdiscussionview_showphotos")) {
            Editor rollback = adp.edit();
            rollback.putBoolean("editdiscussionview_showphotos", adp.getBoolean("prefernece.photo", true));
            rollback.commit();
        }
        showPhotos.setChecked(adp.getBoolean("editdiscussionview_showphotos", true));

        showPhotos.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference arg0, Object arg1) {
                return true;
            }
        });

        preferenceScreen.addPreference(showPhotos);


        // Unlike the two above, this box has no carry-over and no explicit setChecked, so its
        // state comes from the stored value under its key or the default true.
        CheckBoxPreference showPrefix = new CheckBoxPreference(activity);
        showPrefix.setKey("editdiscussionview_showprefix");
        showPrefix.setTitle(R.string.settings_showprefix);
        showPrefix.setDefaultValue(true);

        showPrefix.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference arg0, Object arg1) {
                return true;
            }
        });

        preferenceScreen.addPreference(showPrefix);

        CheckBoxPreference quickReply = new CheckBoxPreference(activity);
        quickReply.setKey("showQuick_replay");
        quickReply.setTitle(R.string.settings_showquickreplybar);
        quickReply.setDefaultValue(true);
        quickReply.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {


            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                return true;
            }
        });

        preferenceScreen.addPreference(quickReply);

        // Declared final so the change listener below can look up entries on it.
        final ListPreference font_size = new ListPreference(activity);
        font_size.setDefaultValue(activity.getString(R.string.setting_font_title));

        font_size.setEntries(R.array.font_size_array);
        font_size.setEntryValues(R.array.new_font_size_value);
        font_size.setDialogTitle(R.string.setting_font_title);
        font_size.setKey("editdiscussionview_fontsize");
        font_size.setTitle(R.string.setting_font_title);
        // This later call replaces the default set a few lines up, so "0" is the effective
        // default.
        font_size.setDefaultValue("0");
        font_size.setValue(AppPrefs.getDefaultPrefs(activity).getString("editdiscussionview_fontsize", "0"));
        // getEntry returns the label at the same position as the current value in the values
        // array, so the summary shows text rather than the raw value.
        font_size.setSummary(font_size.getEntry());
        font_size.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference arg0, Object index) {
                // Maps the new value to its position in the values array and shows the label at
                // that position; a value at position 2 gives the third label as the summary.
                int index2 = font_size.findIndexOfValue(index.toString());
                CharSequence hello = font_size.getEntries()[index2];
                arg0.setSummary(hello);
                return true;
            }
        });
        preferenceScreen.addPreference(font_size);

        final ListPreference postPerPageSetting = new ListPreference(activity);
        postPerPageSetting.setDefaultValue(activity.getString(R.string.setting_post_per_page_1));
        postPerPageSetting.setEntries(R.array.post_per_page);
        // Entries and values come from the same array, so the stored value is the shown text
        // itself.
        postPerPageSetting.setEntryValues(R.array.post_per_page);
        postPerPageSetting.setDialogTitle(R.string.setting_postperpage_choices_title);
        postPerPageSetting.setKey("prefernece.postcount");
        postPerPageSetting.setTitle(R.string.setting_postperpage_choices_title);
        // The summary is the stored count, or the resource default if none is stored, followed by
        // a space and the suffix string.
        postPerPageSetting.setSummary(AppPrefs.getDefaultPrefs(activity).getString("prefernece.postcount", activity.getString(R.string.setting_post_per_page_1))
                + " " + activity.getString(R.string.setting_postperpage_summery));
        postPerPageSetting.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference arg0, Object arg1) {
                // Rebuilds the summary from the incoming value, before the framework stores it.
                arg0.setSummary(arg1.toString() + " " + getString(R.string.setting_postperpage_summery));
                return true;
            }
        });
        preferenceScreen.addPreference(postPerPageSetting);

        final ListPreference jumpUnread = new ListPreference(activity);
        jumpUnread.setDefaultValue(activity.getString(R.string.jump_unread_first_unread));
        jumpUnread.setKey("prefernece.jumpunread");
        jumpUnread.setTitle(R.string.jump_unread_title);
        jumpUnread.setDialogTitle(R.string.jump_unread_title);
        jumpUnread.setEntries(R.array.landing_behavior);
        jumpUnread.setEntryValues(R.array.landing_behavior_value);
        // Replaces the default set above, so "1" is the effective default.
        jumpUnread.setDefaultValue("1");
        jumpUnread.setValue(PreferenceManager.getDefaultSharedPreferences(activity).getString("prefernece.jumpunread", "1"));
        jumpUnread.setSummary(jumpUnread.getEntry());
        jumpUnread.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {


            @Override
            public boolean onPreferenceChange(Preference arg0, Object index) {
                // Same value-to-label lookup as for font size, keeping the summary equal to the
                // chosen label.
                int index2 = jumpUnread.findIndexOfValue(index.toString());
                CharSequence hello = jumpUnread.getEntries()[index2];
                arg0.setSummary(hello);
                return true;
            }
        });
        preferenceScreen.addPreference(jumpUnread);

        // Installed only after all preferences are added, so the screen appears complete.
        this.setPreferenceScreen(preferenceScreen);

    }

}
