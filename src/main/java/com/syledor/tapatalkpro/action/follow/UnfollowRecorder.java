package com.syledor.tapatalkpro.action.follow;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.TapatalkTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Records, for the analytics targets, an unfollow: of an account (by au id) or of a forum member
 * (by forum and forum user id).
 */
public final class UnfollowRecorder {
    private UnfollowRecorder() {
    }

    public static void record(Activity activity, int auid, String userName) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("au_id", auid);
        properties.put("username", userName);
        TapatalkTracker.trackEventWithProperties("Unfollow User", properties, TapatalkTracker.TrackerType.ALL);
    }

    public static void record(Activity activity, ForumStatus forumStatus, int userId, String userName) {
        if (forumStatus == null) {
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("fid", forumStatus.getForumId());
        properties.put("uid", userId);
        properties.put("username", userName);
        TapatalkTracker.trackEventWithProperties("Unfollow Forum User", properties, TapatalkTracker.TrackerType.ALL);
    }
}
