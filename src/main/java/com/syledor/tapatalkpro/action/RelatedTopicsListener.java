package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.ForumListBean;

/** Receives the forums related to a forum (RelatedTopicsAction). */
public interface RelatedTopicsListener {
    void onTopicsLoaded(ForumListBean result);
}
