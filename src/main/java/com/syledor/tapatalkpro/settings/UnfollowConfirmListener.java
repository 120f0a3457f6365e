/*
 * Carries out the unfollow confirmed in the dialog, then refreshes the feed list and finishes the
 * activity. In interest mode, the tag is removed from the local tag store and unfollowed through
 * TagFeedAction. In forum mode, the forum is removed from the followed forums, its follow state is
 * sent as false, and its collapsed flag is cleared. The refresh and finish run even when the tag
 * or forum is null.
 */
package com.syledor.tapatalkpro.settings;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.action.ForumFeedAction;
import com.syledor.tapatalkpro.action.TagFeedAction;
import com.syledor.tapatalkpro.bean.InterestTagStore;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.EventBusPoster;

final class UnfollowConfirmListener implements DialogInterface.OnClickListener {
    final FeedSettingsFragment outer;

    UnfollowConfirmListener(FeedSettingsFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (outer.isInterest) {
            if (outer.interestTag != null) {
                TagFeedAction tagFeedAction = new TagFeedAction(outer.activity);
                // The local store is updated before the server unfollow is requested.
                InterestTagStore.removeTag(outer.activity, outer.interestTag);
                tagFeedAction.unfollowTag(outer.interestTag.getTag());
            }
        } else if (outer.forum != null) {
            outer.forumManager.removeFollowedForum(outer.activity, outer.forum);
            ForumFeedAction feedAction = new ForumFeedAction(outer.activity);
            feedAction.updateFollowState(outer.forum, false, null);
            AppPrefs.setCollapsed(outer.activity, outer.forum.getId(), false);
        }
        EventBusPoster.refreshFeedList();
        outer.activity.finish();
    }
}
