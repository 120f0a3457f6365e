package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * What the profile screen shows about a member; filled when the member's info has loaded.
 */
public class ProfileUserInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private ForumUser user;

    public ForumUser getUser() {
        return user;
    }

    public void setUser(ForumUser user) {
        this.user = user;
    }
}
