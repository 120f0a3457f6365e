/*
 * Finishes the forum login started on the reply path when the topic carries its own forum: the
 * returned ForumStatus is passed to subscribeTopic. onFailure has an empty body, so a failed login
 * reaches no further code.
 */
package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.action.ForumActionCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;

final class SubscribeCallback
        implements ForumActionCallback {
    final TopicActionHandler handler;

    SubscribeCallback(TopicActionHandler topicActionHandler) {
        handler = topicActionHandler;
    }

    @Override
    public final void onResult(ForumStatus data) {
        handler.subscribeTopic(data);
    }

    @Override
    public final void onFailure(boolean needLoginAgain, String errorMessage) {
    }
}
