/*
 * Wraps a list of Subforum objects as a cache object and sets the inherited saveForTime to
 * 604,800,000 ms (seven days) on construction.
 */
package com.syledor.tapatalkpro.cache;

import com.syledor.tapatalkpro.bean.Subforum;

import java.util.ArrayList;

public class SubforumCache extends BaseCacheObject {

    private static final long serialVersionUID = -9003766724403696451L;

    /**
     * Public and may be null; the constructor stores the given list itself, not a copy.
     */
    public ArrayList<Subforum> mSubforumList = null;

    public SubforumCache(ArrayList<Subforum> subforumList) {
        mSubforumList = subforumList;
        saveForTime = 604800000L;
    }

}
