package com.syledor.tapatalkpro.link;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * Web links to a forum's topics and posts (what share, copy and "open in browser" give), in the
 * forms LinkResolver reads back: showthread.php?t=, ?p=, forumdisplay.php?f=, member.php?u=.
 */
public class LinkBuilder {
    static String base(ForumStatus forumStatus) {
        String url = forumStatus == null || forumStatus.getUrl() == null ? "" : forumStatus.getUrl();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** A topic's link; an announcement links to its subforum's announcement page. */
    public static String buildTopicLink(ForumStatus forumStatus, String topicId, String title, String forumId, boolean isAnn) {
        if (isAnn) {
            return base(forumStatus) + "/announcement.php?f=" + forumId + "&a=" + topicId;
        }
        return base(forumStatus) + "/showthread.php?t=" + topicId;
    }

    /** Share text of a topic: its link. */
    public static String buildLink(ForumStatus forumStatus, String id, String title, String forumId, int intentBackTo) {
        return base(forumStatus) + "/showthread.php?t=" + id;
    }

    public static String buildPostLink(ForumStatus forumStatus, String topicId, String postId) {
        return base(forumStatus) + "/showthread.php?" + (topicId != null ? "t=" + topicId + "&" : "") + "p=" + postId + "#post" + postId;
    }

    public static String buildForumLink(ForumStatus forumStatus, String subforumId) {
        return base(forumStatus) + "/forumdisplay.php?f=" + subforumId;
    }
}
