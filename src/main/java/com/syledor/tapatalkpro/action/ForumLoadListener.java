package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.ForumConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;

/**
 * Result of ForumLoader.load for a link: the forum the url belongs to (id 0 when it is no stored
 * forum) with its cached config (may be null), or an error text.
 */
public interface ForumLoadListener {

    void onSuccess(String url, TapatalkForum forum, ForumConfig config);

    void onError(String message);
}
