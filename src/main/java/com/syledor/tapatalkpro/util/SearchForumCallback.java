/*
 * Receives the forums that ForumFetcher found on the reply path of TopicActionHandler.onClick and
 * passes the first one to openForum. An empty list leads to no call.
 */
package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.action.ForumFetchCallback;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

final class SearchForumCallback
        implements ForumFetchCallback {
    final TopicActionHandler handler;

    SearchForumCallback(TopicActionHandler topicActionHandler) {
        handler = topicActionHandler;
    }

    @Override
    public final void onResult(ArrayList<TapatalkForum> forums) {
        TapatalkForum searchForum1;
        if (forums.size() > 0) {
            searchForum1 = forums.get(0);
            handler.openForum(searchForum1);
        }
    }
}
