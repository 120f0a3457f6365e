package com.syledor.tapatalkpro.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The latest reply shown under a feed topic card. The forum-side name and icon are the member's
 * on the forum; the plain display name and icon are those of the member's account ID when there
 * is one.
 */
public class TopicReplyInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String postId;
    private String userId;
    private String userName;
    private String userIconUrl;
    private int auId;
    private String displayName;
    private String displayIcon;
    private String shortContent;
    private boolean userCanFollow;
    private boolean userFollowed;

    /**
     * Reads a reply object of the feed: post_id, user_id, username, icon_url, au_id, display_name,
     * avatar, short_content, can_follow, is_following.
     */
    public TopicReplyInfoBean(JSONObject json) {
        postId = json.optString("post_id", "");
        userId = json.optString("user_id", "");
        userName = json.optString("username", "");
        userIconUrl = json.optString("icon_url", "");
        auId = json.optInt("au_id", 0);
        displayName = json.optString("display_name", "");
        displayIcon = json.optString("avatar", "");
        shortContent = json.optString("short_content", "");
        userCanFollow = json.optBoolean("can_follow", auId > 0);
        userFollowed = json.optBoolean("is_following", false);
    }

    public String getPostId() {
        return postId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public int getAuId() {
        return auId;
    }

    /** The account's display name, or the forum name when the member has no account ID. */
    public String getDisplayName() {
        return displayName != null && displayName.length() > 0 ? displayName : userName;
    }

    /** The account's avatar, or the forum avatar when the member has no account ID. */
    public String getDispalyIcon() {
        return displayIcon != null && displayIcon.length() > 0 ? displayIcon : userIconUrl;
    }

    public String getForumDisplayName() {
        return userName;
    }

    public String getForumDisplayIcon() {
        return userIconUrl;
    }

    public String getShortContent() {
        return shortContent;
    }

    public boolean isUserCanFollow() {
        return userCanFollow;
    }

    public boolean isUserFollowed() {
        return userFollowed;
    }
}
