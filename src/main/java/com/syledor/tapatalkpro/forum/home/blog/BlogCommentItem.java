package com.syledor.tapatalkpro.forum.home.blog;

/**
 * One comment under a blog post: its author, avatar, time (seconds since 1970, as text) and text.
 */
final class BlogCommentItem {
    private final String userName;
    private final String avatarUrl;
    private final String timestamp;
    private final String content;

    BlogCommentItem(String userName, String avatarUrl, String timestamp, String content) {
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.timestamp = timestamp;
        this.content = content;
    }

    String getAvatarUrl() {
        return avatarUrl;
    }

    String getUserName() {
        return userName;
    }

    String getTimestamp() {
        return timestamp;
    }

    String getContent() {
        return content;
    }
}
