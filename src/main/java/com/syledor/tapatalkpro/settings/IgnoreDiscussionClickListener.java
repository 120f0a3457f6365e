/*
 * Opens FeedIgnoreDiscussionActivity from the fragment's activity when the "ignore discussions"
 * entry is tapped; returning true marks the click as handled.
 */
package com.syledor.tapatalkpro.settings;

import android.preference.Preference;

final class IgnoreDiscussionClickListener implements Preference.OnPreferenceClickListener {
    final ForumFeedSettingsFragment outer;

    IgnoreDiscussionClickListener(ForumFeedSettingsFragment outer) {
        this.outer = outer;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        FeedIgnoreDiscussionActivity.launch(outer.activity);
        return true;
    }
}
