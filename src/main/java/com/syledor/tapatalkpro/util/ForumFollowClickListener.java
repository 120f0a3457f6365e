/*
 * Handles a click on a follow button by flipping the follow state of the helper's current forum;
 * unpublished or deleted forums ignore the click. It reads the stored state, keeps the flipped
 * value in the helper's shared flag, tracks the event, then follows or unfollows and updates the
 * button to match.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.ui.FollowButton;

final class ForumFollowClickListener implements View.OnClickListener {
    final ForumFollowHelper helper;
    final TapatalkForum forum;
    final FollowButton button;

    ForumFollowClickListener(ForumFollowHelper helper, TapatalkForum forum, FollowButton button) {
        this.helper = helper;
        this.forum = forum;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        if (!this.forum.isUnpublished() && !this.forum.isDeleted()) {
            // True here means this click follows the forum; the helper's follow and unfollow
            // methods act on its currentForum, not on this listener's forum.
            this.helper.isFollowed = !this.helper.followManager.isFollowing(this.helper.activity, this.helper.currentForum.getId().intValue());
            this.helper.trackFollowEvent();
            if (this.helper.isFollowed) {
                this.helper.follow();
                if (this.helper.followButton != null) {
                    this.button.setFollow(true);
                }
            } else {
                this.helper.unfollow();
                if (this.helper.followButton != null) {
                    this.helper.followButton.setFollow(false);
                }
            }

        }
    }
}
