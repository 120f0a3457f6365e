/*
 * Wraps one ForumConfig in a BaseCacheObject subclass so it can be cached; the constructor stores
 * the given reference as is, null included.
 */
package com.syledor.tapatalkpro.cache;

import com.syledor.tapatalkpro.bean.ForumConfig;

/**
 * A forum's configuration as stored by ForumCacheUtil.saveForumConfig.
 */
public class ForumConfigCache extends BaseCacheObject {

    private static final long serialVersionUID = 1L;

    public ForumConfig forumConfig;

    public ForumConfigCache(ForumConfig forumConfig) {
        this.forumConfig = forumConfig;
    }
}
