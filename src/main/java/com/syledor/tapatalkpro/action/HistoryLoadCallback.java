package com.syledor.tapatalkpro.action;

import java.util.List;

/**
 * One page of the user's reading history: Topic and BlogListItem entries, newest first (an empty
 * page means there is no more), or an error text.
 */
public interface HistoryLoadCallback {
    void onLoaded(List<Object> items);

    void onError(String error);
}
