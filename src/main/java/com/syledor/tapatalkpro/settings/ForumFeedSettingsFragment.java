/*
 * Builds the global feed settings screen. It shows one switch per stored forum under "show update
 * in feed", and an advanced category whose single entry opens the ignore-discussions activity.
 * Each forum switch is handled by ForumSwitchListener, which sends the change to the server. The
 * switch keys use the same prefix as FeedSettingsFragment.PREF_FORUM_PREFIX, so values written by
 * saveForumSwitches become the defaults here.
 */
package com.syledor.tapatalkpro.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;

import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

public final class ForumFeedSettingsFragment extends PreferenceFragment {
    /**
     * Must match FeedSettingsFragment.PREF_FORUM_PREFIX for the defaults to reflect saved server
     * state.
     */
    private static String forumPrefixKey = "feedsettings_forum|";
    private ForumFeedListener listener;
    BaseActivity activity;
    private ForumLoader forumManager = new ForumLoader();
    private PreferenceScreen screen;
    private ArrayList<TapatalkForum> forums = new ArrayList<>();

    public static ForumFeedSettingsFragment newInstance() {
        return new ForumFeedSettingsFragment();
    }

    public final void setListener(ForumFeedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A previously set activity is kept; otherwise the host is cast, which requires a
        // BaseActivity.
        if (activity == null) {
            activity = ((BaseActivity) getActivity());
        }
        ThemeUtils.refreshActivityTheme(activity);
        forums = forumManager.getAllForums(activity);
        ActionBar actionBar = activity.getSupportActionBar();
        // The action bar is reset and restyled only when the activity has one.
        if (actionBar != null) {
            activity.resetActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setSubtitle(null);
            actionBar.setTitle(R.string.favforum_dialog_feed_settings);
        }

        screen = getPreferenceManager().createPreferenceScreen(activity);
        setPreferenceScreen(screen);

        PreferenceCategory showUpdateCategory = new PreferenceCategory(activity);
        // With no forums, the category is not added, but the advanced section below is still
        // shown.
        if (forums != null && forums.size() > 0) {
            showUpdateCategory.setTitle(activity.getString(R.string.show_update_in_feed));
            screen.addPreference(showUpdateCategory);

            for (TapatalkForum forum : forums) {
                SwitchPreference switchPreference = new SwitchPreference(activity);
                switchPreference.setTitle(forum.getName());
                switchPreference.setKey(forumPrefixKey + forum.getId());
                // An unset value defaults to true here, while subforum switches in
                // FeedSettingsFragment default to false.
                switchPreference.setDefaultValue(AppPrefs.getDefaultPrefs(activity).getBoolean(forumPrefixKey + String.valueOf(forum.getId()), true));
                // Each switch gets its own listener holding its forum, so a change reports that
                // forum's id and site type.
                switchPreference.setOnPreferenceChangeListener(new ForumSwitchListener(this, forum));
                showUpdateCategory.addPreference(switchPreference);
            }
        }

        PreferenceCategory advSettings = new PreferenceCategory(activity);
        advSettings.setTitle(activity.getString(R.string.adv_feed_settings));
        screen.addPreference(advSettings);

        Preference ignoreDiscussions = new Preference(activity);
        ignoreDiscussions.setTitle(activity.getString(R.string.ignore_discussions));
        ignoreDiscussions.setOnPreferenceClickListener(new IgnoreDiscussionClickListener(this));
        advSettings.addPreference(ignoreDiscussions);
    }

}
