package com.syledor.tapatalkpro.action.topic;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;

/**
 * Fetches a topic as the signed-in user sees it (its first posts and rights: can reply, can
 * upload) before replying to it from a feed: get_thread(topic_id, 0, count - 1).
 */
public class SubscribeTopicTask {
    private final ForumStatus forumStatus;
    private final Activity activity;

    public SubscribeTopicTask(ForumStatus forumStatus, Activity activity) {
        this.forumStatus = forumStatus;
        this.activity = activity;
    }

    public void execute(String topicId, int count, final SubscribeTopicCallback callback) {
        new PostActionEngine(forumStatus, activity).loadPosts(topicId, 0, Math.max(1, count) - 1, new TopicActionListener() {
            @Override
            public void onQuotedTopic(Topic topic, String method) {
                callback.onResult(topic);
            }

            @Override
            public void onFollowChanged(boolean cloudflare, String message, String method) {
                callback.onFailure(forumStatus == null || !forumStatus.isLogin(), message);
            }
        });
    }
}
