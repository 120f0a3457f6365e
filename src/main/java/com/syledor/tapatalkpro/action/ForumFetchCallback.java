package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

/**
 * Receives the forums a ForumFetcher lookup found, best match first; the list is empty (never null)
 * when nothing matched or the lookup failed.
 */
public interface ForumFetchCallback {

    void onResult(ArrayList<TapatalkForum> forums);
}
