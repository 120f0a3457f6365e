/*
 * Holds the result of a follow check for one user profile: follow state, identifiers, names,
 * avatars, follower counts, and chat and block flags, filled through the full constructor or the
 * setters. copyProperties then pushes a subset of these values into a UserBean, skipping empty
 * strings and false flags so that data already in the target is kept. The class is Serializable,
 * so instances can be written out with Java serialization.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.util.StringUtils;

import java.io.Serializable;

public class  ProfilesCheckFollowBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 6563838325017744077L;
    private boolean is_following;
    /**
     * Defaults to false when the no-arg constructor is used; copyProperties forwards it only when
     * true.
     */
    private boolean isTid = false;
    /**
     * A numeric id held as a string; copyProperties parses it with StringUtils.toInt before
     * storing it as the auid.
     */
    private String target_au_id;
    private String avatar;
    private String display_name;
    private String vipStatus;

    private int followers;
    private int followings;
    private String uid;
    private String username;
    private String fid;
    private String forumAvatar;
    private boolean forumProfileEnable;


    /**
     * Chat defaults are permissive: a bean built with the no-arg constructor allows chat, gives
     * chat priority, and is neither blocked nor blocking until the setters say otherwise.
     */
    private boolean canChat = true;
    private boolean isBlocked = false;
    private boolean isBlocking = false;
    private boolean isChatPriority = true;

    /**
     * Leaves every field at its default; callers then fill the fields through the setters.
     */
    public ProfilesCheckFollowBean() {

    }


    /**
     * Sets every instance field in declaration order. Many neighbouring parameters share a type
     * (boolean or String), so swapped arguments compile without error and must be checked by eye.
     */
    public ProfilesCheckFollowBean(boolean is_following, boolean isTid, String target_au_id, String avatar,
                                   String display_name, String vipStatus, int followers, int followings,
                                   String uid, String username, String fid,
                                   String forumAvatar, boolean forumProfileEnable, boolean canChat,
                                   boolean isBlocked, boolean isBlocking, boolean isChatPriority) {
        this.is_following = is_following;
        this.isTid = isTid;
        this.target_au_id = target_au_id;
        this.avatar = avatar;
        this.display_name = display_name;
        this.vipStatus = vipStatus;
        this.followers = followers;
        this.followings = followings;
        this.uid = uid;
        this.username = username;
        this.fid = fid;
        this.forumAvatar = forumAvatar;
        this.forumProfileEnable = forumProfileEnable;
        this.canChat = canChat;
        this.isBlocked = isBlocked;
        this.isBlocking = isBlocking;
        this.isChatPriority = isChatPriority;
    }

    /**
     * Merges into userBean only values that carry information. Each string is copied only when
     * non-empty, and is_following and isTid only when true, so a false here never clears a true
     * already stored in userBean. target_au_id, uid and vipStatus are parsed to ints with
     * StringUtils.toInt; for example, uid "42" becomes fuid 42. The avatar, counts, username, fid
     * and the chat and block flags are not copied.
     */
    public void copyProperties(UserBean userBean) {
        if (!StringUtils.isEmpty((CharSequence) getTarget_au_id()))
            userBean.setAuid(StringUtils.toInt(getTarget_au_id()));
        if (!StringUtils.isEmpty((CharSequence) getDisplay_name()))
            userBean.setTapaUsername(getDisplay_name());
        // Inside this guard isTid() is true, so the target is only ever set to true here.
        if (isTid())
            userBean.setIsTapaUser(isTid());
        if (isIs_following())
            userBean.setIsFollowing(isIs_following());
        if (!StringUtils.isEmpty((CharSequence) getUid()))
            userBean.setFuid(StringUtils.toInt(getUid()));
        if (!StringUtils.isEmpty((CharSequence) getVipStatus()))
            userBean.setVipStatus(StringUtils.toInt(getVipStatus()));

        if (!StringUtils.isEmpty((CharSequence) getForumAvatar()))
            userBean.setForumAvatarUrl(getForumAvatar());

    }

    public boolean isIs_following() {
        return is_following;
    }

    public void setIs_following(boolean is_following) {
        this.is_following = is_following;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTarget_au_id() {
        return target_au_id;
    }

    public void setTarget_au_id(String target_au_id) {
        this.target_au_id = target_au_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public boolean isTid() {
        return isTid;
    }

    public void setTid(boolean tid) {
        isTid = tid;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowings() {
        return followings;
    }

    public void setFollowings(int followings) {
        this.followings = followings;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getForumAvatar() {
        return forumAvatar;
    }

    public void setForumAvatar(String forumAvatar) {
        this.forumAvatar = forumAvatar;
    }

    public boolean isForumProfileEnable() {
        return forumProfileEnable;
    }

    public void setForumProfileEnable(boolean forumProfileEnable) {
        this.forumProfileEnable = forumProfileEnable;
    }

    public boolean isCanChat() {
        return canChat;
    }

    public void setCanChat(boolean canChat) {
        this.canChat = canChat;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public boolean isBlocking() {
        return isBlocking;
    }

    public void setIsBlocking(boolean isBlocking) {
        this.isBlocking = isBlocking;
    }

    public boolean isChatPriority() {
        return isChatPriority;
    }

    public void setChatPriority(boolean chatPriority) {
        isChatPriority = chatPriority;
    }
}
