/*
 * Carries one result of forum-related lists: forums, blogs, subforums, and two untyped item lists,
 * plus two long values and a boolean flag. Every member is a plain field accessor with no copying,
 * so callers share the list instances they pass in or get back. Nothing here compares expireTime
 * with timestamp.
 */
package com.syledor.tapatalkpro.bean;

import java.util.ArrayList;

public final class ForumListBean {
    private ArrayList<TapatalkForum> forums;
    private ArrayList<BlogListItem> blogs;
    private ArrayList<Subforum> subforums;
    /**
     * These lists are typed Object, so readers must check each element's type before casting.
     */
    private ArrayList<Object> objectItems;
    private ArrayList<Object> otherItems;
    /**
     * The long fields default to 0 until set.
     */
    private long timestamp;
    private long expireTime;
    private boolean hasMore;

    public final ArrayList<BlogListItem> getBlogs() {
        return blogs;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setBlogs(ArrayList<BlogListItem> blogs) {
        this.blogs = blogs;
    }

    public final void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public final void setForums(ArrayList<TapatalkForum> forums) {
        this.forums = forums;
    }

    /**
     * Returns false until setHasMore is called.
     */
    public final boolean isHasMore() {
        return hasMore;
    }

    public final ArrayList<TapatalkForum> getForums() {
        return forums;
    }

    public final void setObjectItems(ArrayList<Object> objectItems) {
        this.objectItems = objectItems;
    }

    public final ArrayList<Object> getObjectItems() {
        return objectItems;
    }

    public final void setSubforums(ArrayList<Subforum> subforums) {
        this.subforums = subforums;
    }

    public final ArrayList<Subforum> getSubforums() {
        return subforums;
    }

    public final void setOtherItems(ArrayList<Object> otherItems) {
        this.otherItems = otherItems;
    }

    public final ArrayList<Object> getOtherItems() {
        return otherItems;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final long getExpireTime() {
        return expireTime;
    }
}
