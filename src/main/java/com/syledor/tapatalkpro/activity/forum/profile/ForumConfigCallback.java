package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.Toast;

import com.syledor.tapatalkpro.action.ForumStatusCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * The forum's config has loaded: the forum's session is used if the user is in that forum, else
 * this fresh status; then the profile loads. A forum that can't be reached closes the screen.
 */
final class ForumConfigCallback implements ForumStatusCallback {
    private final ProfileFragment fragment;

    ForumConfigCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onForumStatusLoaded(ForumStatus status) {
        if (fragment.activity == null || !fragment.isAdded()) {
            return;
        }
        fragment.forumStatus = status;
        fragment.activity.forumStatus = fragment.forumStatus;
        fragment.loadProfile();
    }

    @Override
    public void onFailed(String errorMsg) {
        if (fragment.activity == null || !fragment.isAdded()) {
            return;
        }
        fragment.activity.hideLoading();
        Toast.makeText(fragment.activity, errorMsg, Toast.LENGTH_LONG).show();
        fragment.activity.finish();
    }
}
