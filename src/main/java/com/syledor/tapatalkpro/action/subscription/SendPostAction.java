package com.syledor.tapatalkpro.action.subscription;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;

/**
 * Subscribes a topic on the forum as a side effect of another action (a like): the "content" is
 * the topic id. subscribe_topic(topic_id, mode) with mode 0 (no e-mail) unless given.
 */
public class SendPostAction {
    private final Activity activity;
    private final ForumStatus forumStatus;

    public SendPostAction(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public void send(int tapatalkForumId, String userId, String topicId, Integer mode, String source) {
        if (forumStatus == null || topicId == null) {
            return;
        }
        ArrayList params = new ArrayList();
        params.add(topicId);
        if (mode != null) {
            params.add(mode);
        }
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
            }
        }, forumStatus, activity).call("subscribe_topic", params);
    }
}
