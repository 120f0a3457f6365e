/*
 * Bridges the callback-style forum login used by the deprecated fetchStatus to a
 * ForumStatusListener. A result is cached before the listener hears of it. A failure only calls
 * onError, and the flag and message are dropped.
 */
package com.syledor.tapatalkpro.forum.conversation;

import com.syledor.tapatalkpro.action.ForumActionCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;

final class ForumStatusCallbackAdapter implements ForumActionCallback {
    final ForumStatusCache cache;
    private final ForumStatusListener listener;

    ForumStatusCallbackAdapter(ForumStatusCache cache, ForumStatusListener listener) {
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    public final void onFailure(boolean isClickedNetworkError, String message) {
        listener.onError();
    }

    @Override
    public final void onResult(ForumStatus forumStatus) {
        cache.putStatus(forumStatus);
        listener.onStatusLoaded(forumStatus);
    }
}
