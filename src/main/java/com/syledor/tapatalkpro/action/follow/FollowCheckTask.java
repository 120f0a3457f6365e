package com.syledor.tapatalkpro.action.follow;

import android.app.Activity;

import com.syledor.tapatalkpro.activity.forum.profile.FollowCheckCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;

import java.util.HashMap;
import java.util.List;

/**
 * The follow state of one forum member for the profile screen: whether the user follows them,
 * their account id, and their follower and following counts. The callback gets the member's
 * state, or null when the service could not be asked.
 */
public class FollowCheckTask {
    private final Activity activity;

    public FollowCheckTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param withCounts 1 asks for the follower and following counts
     * @param withChat   1 asks whether the member can be chatted with
     */
    public void check(ForumStatus forumStatus, String userId, int withCounts, int withChat,
                      final FollowCheckCallback callback) {
        HashMap<String, String> form = new HashMap<>();
        form.put("users", (forumStatus == null ? "" : forumStatus.getForumId()) + "-" + userId);
        form.put("counts", String.valueOf(withCounts));
        form.put("chat", String.valueOf(withChat));
        if (forumStatus != null && forumStatus.isLogin()) {
            form.put("my_uid", forumStatus.getUserId());
            form.put("my_name", forumStatus.getCurrentUserName());
        }
        FollowActionHelper.addMe(form, forumStatus == null ? null : forumStatus.getForumId());
        new FollowStatusRequest(activity).request(form, new ProfilesCheckCallback() {
            @Override
            public void onProfilesLoaded(List<ProfilesCheckFollowBean> profilesList) {
                callback.onChecked(profilesList == null || profilesList.isEmpty() ? null : profilesList.get(0));
            }
        });
    }
}
