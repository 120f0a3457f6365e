package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * Told by ForumLoginHelper what a login brought: the filled forum status, then the user's name
 * and avatar (loggedIn false when the forum is used as a guest).
 */
public interface ForumLoginCallback {

    void onForumStatus(ForumStatus status);

    void onUserInfo(String name, String avatarUrl, boolean loggedIn);
}
