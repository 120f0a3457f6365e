package com.syledor.tools.analytics;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.TapatalkTracker;

import java.util.HashMap;
import java.util.Map;

/** Screen views inside one forum, reported through the app's tracker with the forum's id. */
public final class ForumAnalytics {
    private ForumAnalytics() {
    }

    /** "Forum View: <screen>" with property ForumId; nothing without a forum. */
    public static void trackForumEvent(TapatalkForum forum, String screen) {
        if (forum == null) {
            return;
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("ForumId", forum.getId());
        TapatalkTracker.trackEventWithProperties("Forum View: " + screen, properties, TapatalkTracker.TrackerType.ALL);
    }
}
