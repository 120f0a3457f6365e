package com.syledor.tapatalkpro.cache;

import java.util.HashMap;

/**
 * The session cookies of one forum account (name to value).
 */
public class ForumCookiesCache extends BaseCacheObject {

    private static final long serialVersionUID = 1L;

    public HashMap cookies;
}
