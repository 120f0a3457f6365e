/*
 * Holds the string names of the app's actions and screens as public static fields. Each value is a
 * plain string, and several share a prefix and a slash (home/trending, search/post, pm/inbox), so
 * they read like paths under a common section. The fields are not final, so any code can reassign
 * one and every later reader sees the new value.
 */
package com.syledor.tapatalkpro.util;

public final class ActionNames {
    public static String launchAction = "launch";
    public static String feedAction = "feed";
    public static String accountAction = "account";

    public static String notificationAction = "notification";
    public static String shortcutAction = "shortcut";
    public static String subforumShortcutAction = "subforum_shortcut";
    public static String tapatalkAction = "tapatalk";
    public static String loginAction = "login";
    public static String homeAction = "home";
    public static String homeTrendingAction = "home/trending";
    public static String homeTimelineAction = "home/timeline";
    public static String homeUnreadAction = "home/unread";
    public static String homeSubscribedAction = "home/subscribed";
    public static String homeParticipatedAction = "home/participated";
    public static String homeForumBrowseAction = "home/forumbrowse";
    /**
     * Unlike its siblings, this value ends in upper-case BLOG, so a case-sensitive comparison
     * matches only that exact spelling.
     */
    public static String homeBlogAction = "home/BLOG";
    public static String forumsAction = "forums";
    public static String threadAction = "thread";
    public static String threadWriteAction = "thread/write";
    public static String prefixAction = "prefix";
    public static String imagePickerAction = "imagePicker";
    public static String conversationAction = "conversation";
    public static String conversationWriteAction = "conversation/write";
    public static String conversationViewAction = "conversation/view";
    /**
     * The pm/ values mirror the conversation/ ones above, and add inbox and sent-items lists.
     */
    public static String pmInboxAction = "pm/inbox";
    public static String pmSentItemsAction = "pm/sent-items";
    public static String pmWriteAction = "pm/write";
    public static String pmViewAction = "pm/view";
    public static String searchAction = "search";
    public static String searchTopicAction = "search/topic";
    public static String searchPostAction = "search/post";
    public static String searchFilterAction = "searchFilter";
    public static String blogListAction = "blogList";
    public static String blogAction = "blog";
    public static String peopleAction = "people";
    public static String profileAction = "profile";
    public static String moderationAction = "moderation";
    /**
     * These four values use underscores instead of slashes, and each pairs a get_ or click_ verb
     * with unread notifications or trending topics.
     */
    public static String getUnreadNotificationAction = "get_unreadnotification";
    public static String getTrendingTopicAction = "get_trendingtopic";
    public static String clickUnreadNotificationAction = "click_unreadnotification";
    public static String clickTrendingTopicAction = "click_trendingtopic";
}
