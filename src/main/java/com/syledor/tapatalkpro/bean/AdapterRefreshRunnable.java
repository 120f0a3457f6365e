/*
 * Runnable whose run asks the ThreadAdapter passed to its constructor to redraw every row through
 * notifyDataSetChanged; it changes no data itself.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.forum.thread.ThreadAdapter;

final class AdapterRefreshRunnable implements Runnable {
    final PostData postData;
    final ThreadAdapter adapter;

    AdapterRefreshRunnable(PostData postData, ThreadAdapter adapter) {
        this.postData = postData;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        this.adapter.notifyDataSetChanged();
    }
}
