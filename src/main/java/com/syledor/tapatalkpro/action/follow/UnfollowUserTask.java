package com.syledor.tapatalkpro.action.follow;

import android.content.Context;

import com.syledor.tapatalkpro.util.StringUtils;

import java.util.HashMap;

/**
 * Stops following a person at the people service, named by forum id and forum user id or by
 * account id, as FollowUserTask followed it.
 */
public class UnfollowUserTask {
    private final Context context;

    public UnfollowUserTask(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void unfollow(String forumId, String userId, String targetAuId, ActionCallback callback) {
        HashMap<String, String> form = new HashMap<>();
        form.put("fid", forumId == null ? "" : forumId);
        form.put("uid", userId == null ? "" : userId);
        form.put("target_au_id", targetAuId == null ? "" : targetAuId);
        FollowActionHelper.addMe(form, forumId);
        FollowActionHelper.post(context, "unfollow", form, callback);
        FollowActionHelper.remember(StringUtils.toInt(targetAuId), StringUtils.toInt(forumId), StringUtils.toInt(userId),
                null, false);
    }
}
