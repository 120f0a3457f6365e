/*
 * Builds cache keys scoped to the user in the current UserSession, and stores, reads and removes
 * lists in the shared CacheManager under such keys.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;

import java.util.ArrayList;

public final class ForumCacheHelper {
    /**
     * Key first, then user id: key "topics" for user "7" gives "topics-7".
     */
    public static String buildKey(Context context, String key) {
        UserSession userSession = UserSession.getInstance();
        return key + "-" + userSession.getUserId();
    }

    /**
     * Forum first, then user, then key: forum "3", user "7", key "topics" gives "3-7-topics".
     */
    public static String buildKeyWithUser(Context context, String key,
                                          String forumId) {
        UserSession userSession = UserSession.getInstance();
        return forumId + "-" + userSession.getUserId() + "-" + key;
    }

    /**
     * Any failure while storing is printed and the list is not cached.
     */
    public static void putCache(Context context, String key, ArrayList data) {
        try {
            CacheManager cache = CacheManager.getInstance(context);
            cache.put(key, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exceptions are not caught here, and an entry that is not an ArrayList makes the cast throw
     * ClassCastException.
     */
    public static ArrayList getCache(Context context, String key) {
        CacheManager cache = CacheManager.getInstance(context);
        return (ArrayList) cache.get(key);
    }

    /**
     * Any failure while removing is silently ignored.
     */
    public static void removeCache(Context context, String key) {
        try {
            CacheManager cache = CacheManager.getInstance(context);
            cache.remove(key);
        } catch (Exception ex) {
        }
    }
}
