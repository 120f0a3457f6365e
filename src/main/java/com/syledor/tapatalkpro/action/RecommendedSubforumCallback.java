package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.SubforumResult;

/** Receives the recommended subforums of a forum (RecommendedSubforumLoader). */
public interface RecommendedSubforumCallback {
    void onRecommendedLoaded(SubforumResult result);
}
