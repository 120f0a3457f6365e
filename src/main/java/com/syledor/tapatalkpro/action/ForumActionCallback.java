package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * Result of opening (and logging in to) one forum through ForumLoginTask.login: the forum's status,
 * or a failure with whether it was a network timeout and the message to show.
 */
public interface ForumActionCallback {

    void onResult(ForumStatus forumStatus);

    void onFailure(boolean timeout, String errorMessage);
}
