/*
 * Sends a subforum switch change to the subforum switches endpoint. It sets both new_discussion
 * and reply to 1 when the switch is on and to 0 when it is off, then asks the feed list to
 * refresh.
 */
package com.syledor.tapatalkpro.settings;

import android.preference.Preference;

import com.syledor.tapatalkpro.action.LikeRequester;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tools.request.ForumRequestBuilder;

final class SubforumSwitchListener implements Preference.OnPreferenceChangeListener {
    final FeedSettingsFragment outer;

    SubforumSwitchListener(FeedSettingsFragment outer) {
        this.outer = outer;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        int newDisucssion = 0;
        int reply = 0;
        Boolean value = (Boolean) newValue;
        if (value) {
            newDisucssion = 1;
            reply = 1;
        }

        String url = ForumRequestBuilder.build(outer.activity, "http://apis.forumhub.example/api/user/account/subforums/switches");
        url += "&fid=" + outer.forumId;
        // The subforum id is what remains of the key after the prefix and forumId. For example,
        // key "feedsettings_subforums_boolean|427" with forumId "42" gives sfid 7.
        url += "&sfid=" + preference.getKey().substring((FeedSettingsFragment.PREF_SUBFORUM_SWITCH_PREFIX + outer.forumId).length());

        url += "&new_discussion=" + newDisucssion;
        url += "&reply=" + reply;
        LikeRequester.sendRequest(outer.activity, url, null);
        EventBusPoster.refreshFeedList();
        return true;
    }
}
