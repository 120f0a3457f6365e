package com.syledor.tapatalkpro.action.e;

import com.syledor.tapatalkpro.directory.search.ExploreModel;

/**
 * The explore page's content, or null when it could not be loaded.
 */
public interface ExploreModelCallback {
    void onModelLoaded(ExploreModel model);
}
