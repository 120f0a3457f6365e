package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.bean.ForumStatus;

import java.io.Serializable;

/**
 * What is needed to start a one-to-one chat with a user seen on a forum: the target's account id
 * and names, the avatar, and the forum the user was met on.
 */
public class TapaTalkToChatBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean tapatalkUser;
    private final String avatarUrl;
    private final String displayName;
    private final String userName;
    private final String targetAuId;
    private final boolean forumLogin;
    private ForumStatus forumStatus;
    private String tag;

    /**
     * @param tapatalkUser whether the target shows with an account profile
     * @param avatarUrl    the target's avatar
     * @param displayName  the target's name on the forum
     * @param userName     the target's account user name
     * @param targetAuId   the target's account id ("0" or empty when the target has none)
     * @param forumLogin   whether the user is signed in to the forum
     */
    public TapaTalkToChatBean(boolean tapatalkUser, String avatarUrl, String displayName, String userName,
                              String targetAuId, boolean forumLogin) {
        this.tapatalkUser = tapatalkUser;
        this.avatarUrl = avatarUrl;
        this.displayName = displayName;
        this.userName = userName;
        this.targetAuId = targetAuId;
        this.forumLogin = forumLogin;
    }

    public boolean isTapatalkUser() {
        return tapatalkUser;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserName() {
        return userName;
    }

    /** The name the chat shows: the forum name, else the account name. */
    public String getShownName() {
        return displayName != null && displayName.length() > 0 ? displayName : userName;
    }

    public String getTargetAuId() {
        return targetAuId;
    }

    public boolean isForumLogin() {
        return forumLogin;
    }

    public ForumStatus getForumStatus() {
        return forumStatus;
    }

    public void setForumStatus(ForumStatus forumStatus) {
        this.forumStatus = forumStatus;
    }

    /** Who started the chat (the screen's tag), for the record. */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
