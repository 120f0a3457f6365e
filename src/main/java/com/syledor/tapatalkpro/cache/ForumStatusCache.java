package com.syledor.tapatalkpro.cache;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * The last known status of one forum account, as saved by ForumCacheUtil.saveForumStatus.
 */
public class ForumStatusCache extends BaseCacheObject {

    private static final long serialVersionUID = 1L;

    public ForumStatus forumStatus;
}
