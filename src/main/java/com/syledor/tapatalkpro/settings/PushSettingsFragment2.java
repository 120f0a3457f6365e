/*
 * Shows a push notification settings screen with two entries, each opening AdvanceSettingActivity
 * with a different "channel" extra. newInstance passes in the hosting BaseActivity.
 * onActivityCreated logs a view event, applies the theme, sets up the action bar and builds the
 * screen. onHiddenChanged sets up the action bar again whenever the fragment is shown or hidden.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;

import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class PushSettingsFragment2 extends PreferenceFragment implements
        Preference.OnPreferenceClickListener {
    /**
     * Set by newInstance; a fragment that the framework recreates goes through the no-argument
     * constructor, so onActivityCreated falls back to getActivity().
     */
    private BaseActivity activity;

    public static PushSettingsFragment2 newInstance(BaseActivity baseActivity) {
        PushSettingsFragment2 fragment = new PushSettingsFragment2();
        fragment.activity = baseActivity;
        return fragment;
    }

    /**
     * Does nothing when the activity has no support action bar; otherwise resets it first, then
     * turns on up navigation and the notifications title.
     */
    private void setupActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            activity.resetActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setSubtitle(null);
            actionBar.setTitle(R.string.settings_pushnotifications);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        TapatalkTracker.getInstance();
        // Logs the view for all tracker types each time the activity is created.
        TapatalkTracker.trackEvent("Profile_Private View: Settings", TapatalkTracker.TrackerType.ALL);
        ThemeUtils.refreshActivityTheme(activity);
        setupActionBar();

        // The screen is filled first and attached last, so both entries are in place when it is
        // shown.
        PreferenceScreen preferenceScreen = getPreferenceManager()
                .createPreferenceScreen(activity);

        Preference forumNotification = new Preference(activity);
        forumNotification.setTitle(activity.getString(R.string.settings_site_notifications));
        forumNotification.setKey("settings_forumnotifications");
        forumNotification.setOnPreferenceClickListener(this);
        preferenceScreen.addPreference(forumNotification);

        StringUtils.isTapatalkNotificationEnabled();

        Preference rateAndReview = new Preference(activity);
        rateAndReview.setTitle(activity.getString(R.string.settings_alert_and_grouping));
        rateAndReview.setKey("prefernece.notification");
        rateAndReview.setOnPreferenceClickListener(this);
        preferenceScreen.addPreference(rateAndReview);

        setPreferenceScreen(preferenceScreen);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Applies the action bar title and navigation again on each change of the hidden state, in
        // either direction.
        setupActionBar();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        Intent intent;

        // Each known key opens AdvanceSettingActivity with its own channel value; any other key
        // opens nothing, and returning true marks the click as handled.
        switch (key) {
            case "prefernece.notification":
                intent = new Intent(activity, AdvanceSettingActivity.class);
                intent.putExtra("channel", "advance_notification");
                startActivity(intent);
                break;

            case "settings_tapatalk_notifications":
                intent = new Intent(activity, AdvanceSettingActivity.class);
                intent.putExtra("channel", "tapatalk_push_settings");
                startActivity(intent);
                break;

            case "settings_forumnotifications":
                intent = new Intent(activity, AdvanceSettingActivity.class);
                intent.putExtra("channel", "forum_list_notification");
                startActivity(intent);
                break;
        }

        return true;
    }

}
