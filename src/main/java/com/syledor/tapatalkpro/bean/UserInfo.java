package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * A forum member as a message row or a profile link needs it: name, id, avatar and, optionally,
 * the member's account ID (auid).
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private String userid;
    private String userAvatarUrl;
    private int auid;

    public void initUserInfo(String username, String userid, String userAvatarUrl) {
        this.username = username;
        this.userid = userid;
        this.userAvatarUrl = userAvatarUrl;
    }

    public void initUserInfo(String username, String userid, String userAvatarUrl, int auid) {
        initUserInfo(username, userid, userAvatarUrl);
        this.auid = auid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }
}
