/*
 * Receives the outcome of a callback-based forum status fetch: either the status or an error.
 */
package com.syledor.tapatalkpro.forum.conversation;

import com.syledor.tapatalkpro.bean.ForumStatus;

public interface ForumStatusListener {

    void onStatusLoaded(ForumStatus forumStatus);

    void onError();
}
