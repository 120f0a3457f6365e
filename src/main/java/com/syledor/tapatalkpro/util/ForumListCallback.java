/*
 * Receives the forums that ForumFetcher found for the share action and opens the first one through
 * TopicActionHandler.openForum, which logs in and then shares. An empty list leads to no call.
 */
package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.action.ForumFetchCallback;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

final class ForumListCallback
        implements ForumFetchCallback {
    final TopicActionHandler handler;

    ForumListCallback(TopicActionHandler topicActionHandler) {
        handler = topicActionHandler;
    }

    @Override
    public final void onResult(ArrayList<TapatalkForum> forumList) {
        TapatalkForum actionForum;
        if (forumList.size() > 0) {
            actionForum = forumList.get(0);
            handler.openForum(actionForum);
        }
    }
}
