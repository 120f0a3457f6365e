package com.syledor.tapatalkpro.bean;

import java.io.Serializable;
import java.util.Locale;

/**
 * A person as lists of users show them: the member on a forum (fid, fuid, forum name, forum user
 * name and avatar) and, when the person has an account ID, that account (auid, name, avatar).
 * Also kept in the local table of followed users. Two beans are the same person when their auids
 * are (above 0), else, for two people without one, when forum and forum user id are.
 */
public class UserBean implements Serializable, Cloneable, Comparable<UserBean> {

    private static final long serialVersionUID = 1L;

    private int fid;
    private int fuid;
    private int auid;
    private String forumName;
    private String forumUsername;
    private String forumUserDisplayName;
    private String forumAvatarUrl;
    private String forumBackUpAvatar;
    private String tapaUsername;
    private String tapaAvatarUrl;
    private String userName;
    private String email;
    private boolean isTapaUser;
    private boolean isVip;
    private int vipStatus;
    private boolean isFollowing;
    private boolean blocked;
    private boolean checked;
    private boolean showInTapatalk;
    private boolean forumProfileEnable = true;
    private int isSendInviteEmail;

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getFuid() {
        return fuid;
    }

    public void setFuid(int fuid) {
        this.fuid = fuid;
    }

    public int getAuid() {
        return auid;
    }

    public void setAuid(int auid) {
        this.auid = auid;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public String getForumUsername() {
        return forumUsername;
    }

    public void setForumUsername(String forumUsername) {
        this.forumUsername = forumUsername;
    }

    public String getForumUserDisplayName() {
        return forumUserDisplayName;
    }

    public void setForumUserDisplayName(String forumUserDisplayName) {
        this.forumUserDisplayName = forumUserDisplayName;
    }

    public String getForumAvatarUrl() {
        return forumAvatarUrl;
    }

    public void setForumAvatarUrl(String forumAvatarUrl) {
        this.forumAvatarUrl = forumAvatarUrl;
    }

    public String getForumBackUpAvatar() {
        return forumBackUpAvatar;
    }

    public void setForumBackUpAvatar(String forumBackUpAvatar) {
        this.forumBackUpAvatar = forumBackUpAvatar;
    }

    public String getTapaUsername() {
        return tapaUsername;
    }

    public void setTapaUsername(String tapaUsername) {
        this.tapaUsername = tapaUsername;
    }

    public String getTapaAvatarUrl() {
        return tapaAvatarUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** The account name, else the forum user name. */
    public String getTTUserNameOrUserName() {
        return notEmpty(tapaUsername) ? tapaUsername : forumUsername;
    }

    /** The forum user name, else the account name. */
    public String getUsernameOrTTUserName() {
        return notEmpty(forumUsername) ? forumUsername : tapaUsername;
    }

    /** The forum display name, else the forum user name. */
    public String getUserDisplayNameOrUserName() {
        return notEmpty(forumUserDisplayName) ? forumUserDisplayName : forumUsername;
    }

    public boolean isTapaUser() {
        return isTapaUser;
    }

    public void setIsTapaUser(boolean isTapaUser) {
        this.isTapaUser = isTapaUser;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    /** The account's VIP level; above 0 is a VIP. */
    public int getViewStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isShowInTapatalk() {
        return showInTapatalk;
    }

    public void setShowInTapatalk(boolean showInTapatalk) {
        this.showInTapatalk = showInTapatalk;
    }

    public void setForumProfileEnable(boolean forumProfileEnable) {
        this.forumProfileEnable = forumProfileEnable;
    }

    /** 1 once an invitation e-mail was sent to this contact. */
    public int getIsSendInviteEmail() {
        return isSendInviteEmail;
    }

    public void setIsSendInviteEmail(int isSendInviteEmail) {
        this.isSendInviteEmail = isSendInviteEmail;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** People with an account ID first, then by shown name, ignoring case. */
    @Override
    public int compareTo(UserBean other) {
        boolean mine = auid > 0;
        boolean theirs = other.auid > 0;
        if (mine != theirs) {
            return mine ? -1 : 1;
        }
        return sortName().compareTo(other.sortName());
    }

    private String sortName() {
        String name = notEmpty(forumUserDisplayName) ? forumUserDisplayName : getUsernameOrTTUserName();
        return name == null ? "" : name.toLowerCase(Locale.getDefault());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserBean)) {
            return false;
        }
        UserBean other = (UserBean) o;
        if (auid > 0 || other.auid > 0) {
            return auid == other.auid;
        }
        return fid == other.fid && fuid == other.fuid && fuid != 0;
    }

    @Override
    public int hashCode() {
        return auid > 0 ? auid : fid * 31 + fuid;
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
