/*
 * Runnable started by FollowingListCache.loadFollowingList. On a background thread it reads the
 * cached following list under the key for its user and forum, then sends the list through the
 * handler as a Message so the result is handled on the handler's thread. An exception is printed,
 * and then no message is sent.
 */
package com.syledor.tapatalkpro.util;

import android.os.Message;

import java.util.List;

final class FollowingListLoader
        implements Runnable {
    final FollowingListCache owner;
    final String forumId;
    final String userId;
    final UserListHandler listener;

    /**
     * The second argument is the user id and the third the forum id, matching the order
     * buildCacheKey expects.
     */
    FollowingListLoader(FollowingListCache cache, String id, String fId,
                        UserListHandler handler) {
        owner = cache;
        userId = id;
        forumId = fId;
        listener = handler;
    }

    @Override
    public final void run() {
        try {
            // The cached value is cast to a raw List; whatever is stored under the key is passed
            // on as the message object.
            List followingList = (List) owner.cache.get(FollowingListCache.buildCacheKey(userId, forumId));
            Message msg = new Message();
            msg.obj = followingList;
            listener.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
