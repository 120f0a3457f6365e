package com.syledor.tapatalkpro.ics.feed;

import com.syledor.tapatalkpro.activity.forum.feed.ForumTopicTabFactory;

/**
 * The forum home's "Subscribed" tab (1019): the topics the signed-in user subscribed to (engine
 * get_subscribed_topic), listed like the latest topics.
 */
public class ForumHomeTabFactory extends ForumTopicTabFactory {

    public static ForumHomeTabFactory newInstance() {
        return new ForumHomeTabFactory();
    }

    @Override
    protected String listMethod() {
        return "get_subscribed_topic";
    }
}
