/*
 * Plain holder for one forum login's details as ForumAccountDao stores and reads them. Every field
 * uses an object type, so a NULL column stays null. The id stays null until the row is inserted,
 * and then ForumAccountDao.updateKeyAfterInsert sets it.
 */
package com.syledor.tapatalkpro.cache;

/**
 * The user's account on one forum.
 */
public class ForumAccount {

    /**
     * The table's row id; null before the first insert.
     */
    private Long id;
    private Long forumId;
    private String userId;
    private String userName;
    private String displayName;
    private String avatarUrl;

    public ForumAccount() {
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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

}
