package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.TapatalkForum;

/**
 * Receives the forum ForumFetcher looked up by its id (null when there is none).
 */
public interface ForumCallback {

    void onForumLoaded(TapatalkForum tapatalkForum);
}
