package com.syledor.tapatalkpro.activity.forum.profile;

import com.syledor.tapatalkpro.action.follow.ActionCallback;
import com.syledor.tapatalkpro.util.EventBusPoster;

/**
 * The follow sent from the profile went through: the profile remembers it, and screens showing
 * the member update their follow state.
 */
final class FollowSentCallback implements ActionCallback {
    private final ProfileFragment fragment;

    FollowSentCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        ProfileFragment.markFollowedByMe(fragment, true);
        EventBusPoster.followUser(fragment.userId, true);
    }
}
