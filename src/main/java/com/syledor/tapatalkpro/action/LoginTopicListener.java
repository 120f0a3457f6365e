package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.ForumStatus;

/** Told, after a login, which topic to open (the latest topic id the forum answered, may be empty). */
public interface LoginTopicListener {
    void onTopicReady(ForumStatus forumStatus, String topicId);
}
