package com.syledor.tapatalkpro.action.follow;

import android.app.Activity;
import android.widget.Toast;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * Tells the app that a person is no longer followed (an account by au id, or a forum member by
 * forum user id), and shows the user a short confirmation.
 */
public final class UnfollowNotifier {
    private UnfollowNotifier() {
    }

    public static void notifyUnfollowed(Activity activity, int auid, String userName) {
        EventBusPoster.followUser(String.valueOf(auid), false);
        show(activity, userName);
    }

    public static void notifyUnfollowed(Activity activity, ForumStatus forumStatus, int userId, String userName) {
        EventBusPoster.followUser(String.valueOf(userId), false);
        show(activity, userName);
    }

    private static void show(Activity activity, String userName) {
        if (activity != null) {
            Toast.makeText(activity, activity.getString(R.string.unfollow_user_notice, userName), Toast.LENGTH_SHORT).show();
        }
    }
}
