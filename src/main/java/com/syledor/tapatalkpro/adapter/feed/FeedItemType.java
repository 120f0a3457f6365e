package com.syledor.tapatalkpro.adapter.feed;

/**
 * Which topic list a forum-home feed tab shows: the unread topics, the topics the user took part
 * in, or the latest posts.
 */
public enum FeedItemType {
    UNREAD,
    TOPIC,
    POST
}
