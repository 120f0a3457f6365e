/*
 * Plain data holder for one TK_FORUM_AD row, read and written by TkForumAdDao; boxed fields let
 * unset values map to SQL NULL.
 */
package com.syledor.tapatalkpro.cache;

/**
 * Ad settings for one forum and placement, with the time they were fetched (ms).
 */
public class TkForumAd {

    /**
     * Primary key in _id; it is null until the bean is inserted, when TkForumAdDao fills in the id
     * SQLite assigned.
     */
    private Long id;
    /**
     * Stored as an INTEGER in FORUM_ID; the table has no foreign-key constraint tying it to
     * TK_FORUM.
     */
    private Long forumId;
    private String placement;
    private String content;
    private Long updateTime;

    public TkForumAd() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getForumId() {
        return forumId;
    }

    public void setForumId(Long forumId) {
        this.forumId = forumId;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
