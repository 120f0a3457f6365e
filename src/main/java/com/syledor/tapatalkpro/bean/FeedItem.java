package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * A thumb action on a feed card: which topic or tag (type "topic" or "tag"), of which forum and
 * author, and the action code (0 remove a like, 1 like, 2 dislike).
 */
public class FeedItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String tapatalkForumId;
    private String userId;
    private String topicId;
    private String postId;
    private String type;
    private int actionType;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTapatalkForumId(String tapatalkForumId) {
        this.tapatalkForumId = tapatalkForumId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
