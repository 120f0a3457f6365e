package com.syledor.tapatalkpro.action.topic;

import com.syledor.tapatalkpro.bean.Topic;

/**
 * Result of a topic request made by the thread host (PostActionEngine.loadTopic): onTopicAction
 * gets the topic and the post id to land on; onStateAction reports a failure (cloudflare flag,
 * message, method).
 */
public interface TopicActionCallback {
    void onTopicAction(Topic topic, String postId);

    void onStateAction(boolean isCloudflareError, String message, String method);
}
