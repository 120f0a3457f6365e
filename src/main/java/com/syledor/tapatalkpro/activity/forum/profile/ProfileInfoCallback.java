package com.syledor.tapatalkpro.activity.forum.profile;

import android.view.View;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.GetUserInfoAction;
import com.syledor.tapatalkpro.bean.ForumUser;

import java.util.HashMap;

/**
 * The member's info has loaded (loadProfile): it goes into the profile bean, the name and avatar
 * are taken from it where the caller gave none, and the follow state is asked for next; the
 * profile shows once that answer is in (FollowCheckCallback).
 */
final class ProfileInfoCallback implements GetUserInfoAction.UserInfoCallback {
    private final ProfileFragment fragment;

    ProfileInfoCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUserInfo(ForumUser user, HashMap info) {
        fragment.isLoading = false;
        if (fragment.activity == null || !fragment.isAdded()) {
            return;
        }
        apply(fragment, user, info);
        ProfileFragment.checkFollow(fragment);
    }

    @Override
    public void onFailed(String error) {
        fragment.isLoading = false;
        if (fragment.activity == null || !fragment.isAdded()) {
            return;
        }
        fragment.progressView.setVisibility(View.GONE);
        fragment.activity.hideLoading();
        Toast.makeText(fragment.activity, error, Toast.LENGTH_LONG).show();
    }

    static void apply(ProfileFragment fragment, ForumUser user, HashMap info) {
        fragment.profileInfo.setUser(user);
        if (fragment.userName == null || fragment.userName.length() == 0) {
            fragment.userName = user.getName();
        }
        if (user.getIconUrl() != null && user.getIconUrl().length() > 0) {
            fragment.iconUrl = user.getIconUrl();
        }
        if (info != null) {
            fragment.isBanned = GetUserInfoAction.isBanned(info);
        }
        fragment.isGuest = fragment.forumStatus != null && !fragment.forumStatus.isLogin();
        fragment.activity.invalidateOptionsMenu();
    }
}
