package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * Receives a forum's status once its config is loaded (or after a sign-out), or the reason it
 * could not be loaded.
 */
public interface ForumStatusCallback {

    void onForumStatusLoaded(ForumStatus status);

    void onFailed(String errorMsg);
}
