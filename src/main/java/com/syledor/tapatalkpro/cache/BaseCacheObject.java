package com.syledor.tapatalkpro.cache;

import java.io.Serializable;

/**
 * A value kept in the cache for a limited time. writeTime is when it was stored (epoch ms) and
 * saveForTime how long it stays valid (ms); a negative saveForTime never expires.
 */
public class BaseCacheObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public long writeTime;
    public long saveForTime;

    public BaseCacheObject() {
    }
}
