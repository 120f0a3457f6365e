package com.syledor.tapatalkpro.action.follow;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.TapatalkTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Records, for the analytics targets, a follow of a forum member who has no account (the member
 * is known only by forum and forum user id).
 */
public final class FollowRecorder {
    private FollowRecorder() {
    }

    public static void record(Activity activity, ForumStatus forumStatus, String userId, String userName) {
        if (forumStatus == null) {
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("fid", forumStatus.getForumId());
        properties.put("uid", userId);
        properties.put("username", userName);
        TapatalkTracker.trackEventWithProperties("Follow Forum User", properties, TapatalkTracker.TrackerType.ALL);
    }
}
