/*
 * Holds one forum's topic list with paging counts, a last-refresh date and a header layout,
 * through plain getters and setters that store references unchanged.
 */
package com.syledor.tapatalkpro.bean;

import android.widget.LinearLayout;

import java.util.Date;
import java.util.List;

public final class TopicListBean {
    /**
     * Stored as given, so changes to the caller's list show up here.
     */
    private List<Topic> topics;
    private int topicCount;
    private String forumName;
    /**
     * Both page ints default to 0, and nothing checks that currentPage lies within totalPages.
     */
    private int totalPages;
    private int currentPage;
    private String forumId;
    /**
     * Date is mutable and kept by reference, so changing the caller's Date changes this value.
     */
    private Date lastRefreshDate;
    /**
     * Holds the LinearLayout strongly, so the view stays reachable as long as this bean does.
     */
    private LinearLayout header;
    private int pageNumber;

    public final String getForumName() {
        return forumName;
    }

    public final void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public final void setHeader(LinearLayout header) {
        this.header = header;
    }

    public final void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public final void setLastRefreshDate(Date lastRefreshDate) {
        this.lastRefreshDate = lastRefreshDate;
    }

    public final void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public final List<Topic> getTopics() {
        return topics;
    }

    public final void setTopicCount(int topicCount) {
        this.topicCount = topicCount;
    }

    public final void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public final int getTopicCount() {
        return topicCount;
    }

    public final void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public final int getTotalPages() {
        return totalPages;
    }

    public final void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public final int getCurrentPage() {
        return currentPage;
    }

    public final Date getLastRefreshDate() {
        return lastRefreshDate;
    }

    public final LinearLayout getHeader() {
        return header;
    }
}
