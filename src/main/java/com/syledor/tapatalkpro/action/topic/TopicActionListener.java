package com.syledor.tapatalkpro.action.topic;

import com.syledor.tapatalkpro.bean.Topic;

/**
 * Result of a page of posts (PostActionEngine.loadPosts / loadAnnouncement): onQuotedTopic gets
 * the topic with its page of posts; onFollowChanged reports a failure (cloudflare flag, message,
 * method).
 */
public interface TopicActionListener {
    void onQuotedTopic(Topic topic, String method);

    void onFollowChanged(boolean isCloudflareError, String message, String method);
}
