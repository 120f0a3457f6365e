/*
 * Holds the summary fields of one post: subject, author, avatar, date, location, forum, topic URL,
 * last reply and poster, thread and forum ids, title, URL and body, plus an optional attachment.
 * Every string field starts as "", so a getter for an unset field returns an empty string rather
 * than null. The attachment starts as null and stays null until setAttachment is called, so
 * readers must check it. All members are plain field accessors that store and return references
 * unchanged, with no copying or validation. The fields are declared after the first few accessors.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tools.attachment.AttachmentInfo;

public final class PostInfoBean {

    public final String getAuthor() {
        return author;
    }

    public final void setAttachment(AttachmentInfo attachment) {
        this.attachment = attachment;
    }

    public final void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public final String getThreadId() {
        return threadId;
    }

    /**
     * The empty-string defaults let callers use the getters without null checks unless a setter is
     * given null.
     */
    private String subject = "";
    private String avatarUrl = "";
    private String author = "";
    private String date = "";
    private String location = "";
    /**
     * The only field without a default; getAttachment returns null until it is set.
     */
    private AttachmentInfo attachment;
    private String forumName = "";
    private String topicUrl = "";
    private String lastReply = "";
    private String lastPoster = "";
    private String threadId = "";
    private String forumId = "";
    private String title = "";
    private String url = "";
    private String body = "";

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final String getSubject() {
        return subject;
    }

    public final void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public final String getForumName() {
        return forumName;
    }

    public final void setTopicUrl(String topicUrl) {
        this.topicUrl = topicUrl;
    }

    public final String getTopicUrl() {
        return topicUrl;
    }

    public final void setLastReply(String lastReply) {
        this.lastReply = lastReply;
    }

    public final String getLastReply() {
        return lastReply;
    }

    public final void setLastPoster(String lastPoster) {
        this.lastPoster = lastPoster;
    }

    public final String getLastPoster() {
        return lastPoster;
    }

    public final void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public final AttachmentInfo getAttachment() {
        return attachment;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getForumId() {
        return forumId;
    }

    public final String getDate() {
        return date;
    }


}
