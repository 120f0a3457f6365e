/*
 * Cache entry wrapping a list as a plain Object, with a default lifetime of one day (86,400,000
 * ms).
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.cache.BaseCacheObject;

import java.util.ArrayList;

public class SearchListCache extends BaseCacheObject {

    public Object mObjects = null;

    public SearchListCache(ArrayList objects) {
        super();
        this.mObjects = objects;
        this.saveForTime = 24 * 3600 * 1000L;
    }

}
