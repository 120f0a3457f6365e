package com.syledor.tapatalkpro.action.follow;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.HashMap;

/**
 * Follows a person at the people service: a forum member (forum id and forum user id) or an
 * account (au id), whichever the caller knows. The follower is the signed-in account, else the
 * forum user myUid of that forum.
 */
public class FollowUserTask {
    private final Context context;

    public FollowUserTask(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @param myUid  the follower's forum user id on forumId (0 when following as an account)
     * @param myName the follower's forum name
     * @param silent true keeps the follow out of the followed person's notifications
     */
    public void follow(String forumId, String userId, String targetAuId, String userName, int myUid, String myName,
                       boolean silent, ActionCallback callback) {
        HashMap<String, String> form = new HashMap<>();
        form.put("fid", forumId == null ? "" : forumId);
        form.put("uid", userId == null ? "" : userId);
        form.put("target_au_id", targetAuId == null ? "" : targetAuId);
        form.put("username", userName == null ? "" : userName);
        form.put("my_uid", String.valueOf(myUid));
        form.put("my_name", myName == null ? "" : myName);
        form.put("silent", silent ? "1" : "0");
        FollowActionHelper.addMe(form, forumId);
        FollowActionHelper.post(context, "follow", form, callback);
        FollowActionHelper.remember(StringUtils.toInt(targetAuId), StringUtils.toInt(forumId), StringUtils.toInt(userId),
                userName, true);
    }

    /**
     * As above, following as the signed-in account myAuid (its session goes with every request),
     * whose forum name is not known here.
     */
    public void follow(String forumId, String userId, String targetAuId, String userName, int myUid, int myAuid,
                       boolean silent, ActionCallback callback) {
        follow(forumId, userId, targetAuId, userName, myUid, "", silent, callback);
    }

    /** Follows a user row from a list (search results, people cards). */
    public void follow(String forumId, UserBean user, boolean silent, ActionCallback callback) {
        follow(forumId, user.getFuid() > 0 ? String.valueOf(user.getFuid()) : "",
                user.getAuid() > 0 ? String.valueOf(user.getAuid()) : "", user.getTTUserNameOrUserName(), 0, "", silent,
                callback);
        user.setIsFollowing(true);
    }
}
