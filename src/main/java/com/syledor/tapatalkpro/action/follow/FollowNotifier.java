package com.syledor.tapatalkpro.action.follow;

import android.app.Activity;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * Tells the app that a forum member has been followed: the screens showing that member (keyed by
 * forum user id) update their follow state, and the user sees a short confirmation.
 */
public final class FollowNotifier {
    private FollowNotifier() {
    }

    public static void notifyFollowed(Activity activity, ForumStatus forumStatus, String userId, String userName) {
        EventBusPoster.followUser(userId, true);
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.follow_user_notice, userName), Toast.LENGTH_SHORT).show();
        }
    }
}
