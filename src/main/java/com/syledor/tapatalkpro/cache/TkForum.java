/*
 * Plain data holder for one TK_FORUM row, read and written by TkForumDao; every field is boxed, so
 * an unset value maps to SQL NULL.
 */
package com.syledor.tapatalkpro.cache;

/**
 * A followed forum row: the forum id, its name, url and account name for lookups, the follow time (ms), and the serialized forum record.
 */
public class TkForum {

    /**
     * Primary key in the _id column; it is null until the first insert, when TkForumDao stores the
     * id SQLite assigned here.
     */
    private Long id;
    private String name;
    private String url;
    private String userName;
    /**
     * Stored in SORT_ORDER as an integer and null when unset.
     */
    private Long sortOrder;
    private Long followTime;
    /**
     * Opaque bytes kept in the DATA blob; TkForumDao binds and reads them as they are, without
     * decoding them.
     */
    private byte[] data;

    public TkForum() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Long getFollowTime() {
        return followTime;
    }

    public void setFollowTime(Long followTime) {
        this.followTime = followTime;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
