/*
 * Saves and loads a user's following list per user and forum in the shared CacheManager. Saving
 * runs on the calling thread. Loading starts FollowingListLoader on a new thread, which reads the
 * same key and passes the result to a UserListHandler built from the activity and callback.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.chat.ChatSearchUserActivity;

import java.io.Serializable;
import java.util.ArrayList;

public final class FollowingListCache {
    CacheManager cache;

    public FollowingListCache(Context context) {
        cache = CacheManager.getInstance(context);
    }

    /**
     * The parts are joined with a separator: user "12" and forum "3" give "following_list_cache_key12_3".
     */
    public static String buildCacheKey(String userId, String forumId) {
        return "following_list_cache_key" + userId + "_" + forumId;
    }

    public final void loadFollowingList(
            ChatSearchUserActivity searchUserActivity, UserListCallback2 callback, String userId,
            String forumId) {
        // The handler is created here on the calling thread, before the background thread starts,
        // so that it can receive the loader's message.
        UserListHandler handler = new UserListHandler(searchUserActivity, callback);
        Thread followingListLoader = new Thread(new FollowingListLoader(this,
                userId, forumId, handler));
        followingListLoader.start();
    }

    public final void saveFollowingList(ArrayList<UserBean> data, String userId, String forumId) {
        try {
            // The list is passed as Serializable for the cache write; any failure is printed and
            // the list is not saved.
            cache.put(buildCacheKey(userId, forumId), (Serializable) data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
