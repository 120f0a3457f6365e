package com.syledor.tapatalkpro.activity.forum.profile;

import android.widget.Toast;

import com.syledor.tapatalkpro.action.ForumCallback;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * The profile's forum, fetched by id when the screen was opened with neither forum nor session:
 * its config is loaded next (the profile loads after that). Without the forum the screen closes.
 */
final class ProfileForumCallback implements ForumCallback {
    private final ProfileFragment fragment;

    ProfileForumCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onForumLoaded(TapatalkForum forum) {
        if (fragment.activity == null || !fragment.isAdded()) {
            return;
        }
        if (forum == null) {
            Toast.makeText(fragment.activity, R.string.forum_error_msg, Toast.LENGTH_LONG).show();
            fragment.activity.finish();
            return;
        }
        fragment.mForum = forum;
        fragment.activity.showLoading();
        ProfileFragment.requestForumConfig(fragment, fragment.activity, forum);
    }
}
