package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

/**
 * Receives the forums a ForumFetcher lookup by id or url found, best match first; the list is
 * empty (never null) when nothing matched or the lookup failed.
 */
public interface ForumListCallback {

    void onForumsLoaded(ArrayList<TapatalkForum> forums);
}
