/*
 * Holds one loaded page of topics, with announcements kept in a separate list, along with page and
 * count numbers, a forum name, a URL and a loaded flag.
 */
package com.syledor.tapatalkpro.bean;

import java.util.List;

public final class TopicPageBean {

    private List<Topic> topics;
    /**
     * Kept apart from topics, so the page's topic list holds only regular topics as set by the
     * caller.
     */
    private List<Topic> announcements;

    /**
     * Defaults to false until setLoaded(true) is called.
     */
    private boolean loaded;
    private int topicCount;
    private int pageNumber;
    /**
     * The ints default to 0 until they are set.
     */
    private int totalPages;
    private String forumName;
    private String url;

    public final String getUrl() {
        return url;
    }

    public final void setAnnouncements(List<Topic> announcements) {
        this.announcements = announcements;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public final void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public final List<Topic> getAnnouncements() {
        return announcements;
    }

    public final void setTopics(List<Topic> topicList) {
        this.topics = topicList;
    }

    public final void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public final void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public final int getPageNumber() {
        return pageNumber;
    }

    public final void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public final List<Topic> getTopics() {
        return topics;
    }

    public final int getTopicCount() {
        return topicCount;
    }
}
