/*
 * Applies an interest switch change. It updates the held tag's show-in-feed flag and sends the
 * formatted tag to TagFeedAction, passing 1 for on and 0 for off. It then asks the feed list to
 * refresh and returns true so the switch keeps its new state.
 */
package com.syledor.tapatalkpro.settings;

import android.preference.Preference;

import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tapatalkpro.util.StringUtils;

final class InterestSwitchListener implements Preference.OnPreferenceChangeListener {
    final FeedSettingsFragment outer;

    InterestSwitchListener(FeedSettingsFragment outer) {
        this.outer = outer;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        outer.interestTag.setIsShowInFeed((Boolean) newValue);
        outer.interestAction.updateTagSwitch(StringUtils.formatTag(outer.interestTag.getTag()), 0, (boolean) newValue ? 1 : 0);
        EventBusPoster.refreshFeedList();
        return true;
    }
}
