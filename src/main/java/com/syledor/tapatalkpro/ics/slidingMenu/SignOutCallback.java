package com.syledor.tapatalkpro.ics.slidingMenu;

import com.syledor.tapatalkpro.action.ForumStatusCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.StringUtils;

/**
 * Result of signing out from the drawer: the forum home takes the guest status and rebuilds its
 * tabs and drawer; a refused sign-out only hides the loading view and says why.
 */
final class SignOutCallback implements ForumStatusCallback {
    final LeftMenuFragment fragment;

    SignOutCallback(LeftMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onForumStatusLoaded(ForumStatus status) {
        SlidingMenuActivity activity = fragment.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.hideLoading();
        activity.forumStatus = status;
        activity.defaultTab = 0;
        activity.rebuildTabs();
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onFailed(String errorMsg) {
        SlidingMenuActivity activity = fragment.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.hideLoading();
        if (!StringUtils.isEmpty(errorMsg)) {
            StringUtils.showToast(activity, errorMsg);
        }
    }
}
