/*
 * Carries the public profile of one user: names, avatar, VIP value, post and follow counts, and
 * block and follow flags, plus lists of forums, forum accounts, interest tags, chat rooms and
 * Tapatalk forums. Every value is set and read through plain accessors except isChatable and
 * chatStatus, which are public fields used directly. The class is Serializable so profiles can be
 * passed around with Java serialization.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.chat.ChatRoomListBean;

import java.io.Serializable;
import java.util.List;

public class PublicProfilesBean implements Serializable {
    /**
     * Holds "0" in the same string form as the vip field, so it can be compared to getVip() with
     * equals.
     */
    public static final String VIPTYPE_NOTVIP = "0";
    private static final long serialVersionUID = 984317390014048344L;
    private String userName;
    private String displayName;
    private String avatar;
    /**
     * The VIP value is kept as a string, not a number; see VIPTYPE_NOTVIP for the string it is
     * compared against.
     */
    private String vip;
    private int postCount;
    /**
     * Stays false until setPublicProfilesEnable is called.
     */
    private boolean publicProfilesEnable = false;
    /**
     * The list fields start as null. The getters return the stored list itself, so a caller that
     * changes a returned list changes this bean. Serializing the bean also writes these lists, so
     * each list and its elements must be serializable or writeObject throws
     * NotSerializableException.
     */
    private List<PublicProfilesForum> publicProfilesForumses;
    private List<PublicProfilesForumAccount> publicProfilesForumAccounts;
    private List<InterestTag> mInterestTags;
    private List<ChatRoomListBean> mChatRoomListBeen;
    private List<TapatalkForum> mTapatalkForums;
    private int followerCount;
    private int followingCount;
    private boolean isBlocked;
    private boolean isBlocking;
    private boolean isFollowing;
    /**
     * These two flags have no accessors, unlike the other fields; code reads and writes them
     * directly.
     */
    public boolean isChatable;
    public boolean chatStatus;

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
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

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public List<ChatRoomListBean> getChatRoomListBeen() {
        return mChatRoomListBeen;
    }

    public void setChatRoomListBeen(List<ChatRoomListBean> chatRoomListBeen) {
        mChatRoomListBeen = chatRoomListBeen;
    }

    public List<TapatalkForum> getTapatalkForums() {
        return mTapatalkForums;
    }

    public void setTapatalkForums(List<TapatalkForum> tapatalkForums) {
        mTapatalkForums = tapatalkForums;
    }

    public List<InterestTag> getInterestTags() {
        return mInterestTags;
    }

    public void setInterestTags(List<InterestTag> mInterestTags) {
        this.mInterestTags = mInterestTags;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isPublicProfilesEnable() {
        return publicProfilesEnable;
    }

    public void setPublicProfilesEnable(boolean publicProfilesEnable) {
        this.publicProfilesEnable = publicProfilesEnable;
    }

    public List<PublicProfilesForum> getPublicProfilesForumses() {
        return publicProfilesForumses;
    }

    public void setPublicProfilesForumses(List<PublicProfilesForum> publicProfilesForumses) {
        this.publicProfilesForumses = publicProfilesForumses;
    }

    public List<PublicProfilesForumAccount> getPublicProfilesForumAccounts() {
        return publicProfilesForumAccounts;
    }

    public void setPublicProfilesForumAccounts(List<PublicProfilesForumAccount> publicProfilesForumAccounts) {
        this.publicProfilesForumAccounts = publicProfilesForumAccounts;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }
}
