/*
 * Reads and writes search lists in CacheStore under a key the caller gives, wrapping each list in
 * a SearchListCache entry.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.cache.BaseCacheObject;
import com.syledor.tapatalkpro.cache.ForumConfigCache;
import com.syledor.tapatalkpro.cache.CacheStore;

import java.util.ArrayList;

public final class SearchCacheHelper {

    public static ArrayList loadSearchList(String key) {
        try {
            BaseCacheObject cache = CacheStore.getCache(key, false);
            // A miss, a cache of another type or any exception yields a new empty list rather than
            // null.
            if (cache == null || !(cache instanceof SearchListCache)) {
                return new ArrayList();
            }
            return (ArrayList) ((SearchListCache) cache).mObjects;
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    public static void saveSearchList(ArrayList list, String key) {
        try {
            BaseCacheObject cache = CacheStore.getCache(key, false);
            // A new entry is written unless the cached object is a ForumConfigCache whose
            // writeTime lies in the future; any failure is swallowed.
            if (cache == null || !(cache instanceof ForumConfigCache)
                    || ((ForumConfigCache) cache).writeTime <= System.currentTimeMillis()) {
                cache = new SearchListCache(list);
                ((SearchListCache) cache).writeTime = System.currentTimeMillis();
                ((SearchListCache) cache).saveForTime = 24 * 3600 * 1000L;
                CacheStore.putCache(key, cache);
            }
        } catch (Exception e) {

        }
    }

}
