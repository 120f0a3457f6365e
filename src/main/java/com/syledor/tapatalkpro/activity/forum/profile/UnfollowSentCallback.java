package com.syledor.tapatalkpro.activity.forum.profile;

import com.syledor.tapatalkpro.action.follow.ActionCallback;
import com.syledor.tapatalkpro.util.EventBusPoster;

/**
 * The unfollow sent from the profile went through: the profile needs a refresh of its counts, and
 * screens showing the member update their follow state.
 */
final class UnfollowSentCallback implements ActionCallback {
    private final ProfileFragment fragment;

    UnfollowSentCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        ProfileFragment.markNeedsRefresh(fragment, true);
        EventBusPoster.followUser(fragment.userId, false);
    }
}
