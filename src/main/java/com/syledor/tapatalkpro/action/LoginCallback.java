package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * The result of LoginAction: the logged-in status, or the forum's error text with its status code
 * (timeout true when the forum could not be reached).
 */
public interface LoginCallback {

    void onLoginSuccess(ForumStatus forumStatus);

    void onLoginFailed(String errorMsg, String errorCode, boolean timeout);
}
