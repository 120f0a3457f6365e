package com.syledor.tapatalkpro.action;

/**
 * A link read by LinkResolver: what it points at in a forum of the app (a topic, a post, a
 * subforum, a member) or, for any other link, the plain url.
 */
public class LinkWrapper {
    public static final int TYPE_URL = 0;
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_POST = 2;
    public static final int TYPE_FORUM = 3;
    public static final int TYPE_USER = 4;

    public int type = TYPE_URL;
    public String url;
    /** The app's id of the forum the link belongs to; null for outside links. */
    public Integer tapatalkForumId;
    public String topicId;
    public String postId;
    public String subforumId;
    public String userId;
    public String userName;
    /** Open inside the app (true) or hand outside links to the browser. */
    public boolean inApp;

    @Override
    public String toString() {
        return "LinkWrapper{type=" + type + ", url=" + url + ", forum=" + tapatalkForumId + ", topic=" + topicId
                + ", post=" + postId + ", subforum=" + subforumId + ", user=" + userId + "}";
    }
}
