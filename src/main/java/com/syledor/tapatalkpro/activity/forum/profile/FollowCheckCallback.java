package com.syledor.tapatalkpro.activity.forum.profile;

import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;

/**
 * Receives the follow state of the profile's member (null when the people service could not be
 * asked: the profile then shows without follows) and shows the whole profile: the header with
 * avatar, name, badges and follow counts, and the list of details, topics and posts.
 */
public class FollowCheckCallback {
    private final ProfilesActivity activity;
    private final ProfileFragment fragment;

    public FollowCheckCallback(ProfilesActivity activity, ProfileFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void onChecked(ProfilesCheckFollowBean followInfo) {
        if (fragment.activity == null || !fragment.isAdded()) {
            return;
        }
        // The counts follow the user's taps only when the people service gave them.
        fragment.countFollowers = followInfo != null;
        if (followInfo == null) {
            followInfo = new ProfilesCheckFollowBean();
            followInfo.setTarget_au_id("0");
            followInfo.setVipStatus("0");
            fragment.followButton.setEnabled(false);
        }
        fragment.followInfo = followInfo;
        fragment.isFollowing = followInfo.isIs_following();
        fragment.targetAuId = followInfo.getTarget_au_id() == null ? "" : followInfo.getTarget_au_id();
        fragment.isVip = followInfo.getVipStatus() != null && !"0".equals(followInfo.getVipStatus());
        fragment.isSpecialUser = followInfo.isTid();
        fragment.isRegistered = followInfo.isTid() && !"0".equals(fragment.targetAuId);
        fragment.isBlockedUser = followInfo.isBlocked();
        ProfileFragment.initAdapter(fragment);
        if (fragment.profileLoader != null) {
            fragment.profileAdapter.setUserInfo(fragment.profileLoader.info);
        }
        ProfileFragment.showUserHead(fragment);
        ProfileFragment.showProfileInfo(fragment);
        ProfileFragment.updateContentVisibility(fragment);
        if (activity != null) {
            activity.hideLoading();
            activity.invalidateOptionsMenu();
        }
    }
}
