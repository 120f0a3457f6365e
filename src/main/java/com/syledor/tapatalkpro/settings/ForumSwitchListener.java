/*
 * Sends one forum's feed switch change to the server. For site type 3 forums, the switch maps to
 * the trending flag. For all others, it maps to the new-discussion flag. The flag not in use, and
 * the two middle arguments, are passed as -1. After the request, the feed list is asked to
 * refresh, and returning true lets the switch keep its new value.
 */
package com.syledor.tapatalkpro.settings;

import android.preference.Preference;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.action.LikeRequester;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tools.request.ForumRequestBuilder;

final class ForumSwitchListener implements Preference.OnPreferenceChangeListener {
    final ForumFeedSettingsFragment outer;
    final TapatalkForum forum;

    ForumSwitchListener(ForumFeedSettingsFragment outer, TapatalkForum forum) {
        this.outer = outer;
        this.forum = forum;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        ForumFeedSettingsFragment fragment;
        int forumId;
        int trendingDiscussion;
        int newDiscussion;
        // Example: a type 3 forum turned on gives trending 1 and new -1, while any other forum
        // turned off gives trending -1 and new 0.
        if (forum.getSiteType() == 3) {
            fragment = outer;
            forumId = forum.getId();
            trendingDiscussion = (boolean) newValue ? 1 : 0;
            newDiscussion = -1;
        } else {
            fragment = outer;
            forumId = forum.getId();
            if ((boolean) newValue) {
                newDiscussion = 1;
                trendingDiscussion = -1;
            } else {
                newDiscussion = 0;
                trendingDiscussion = -1;
            }
        }
        String url = ForumRequestBuilder.buildFeedUrl(fragment.activity, String.valueOf(forumId), trendingDiscussion, -1, -1, newDiscussion);
        LikeRequester.sendRequest(fragment.activity, url, null);
        EventBusPoster.refreshFeedList();
        return true;
    }
}
