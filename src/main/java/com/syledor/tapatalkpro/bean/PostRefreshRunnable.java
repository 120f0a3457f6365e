/*
 * Runnable whose run redraws the list held in the post's mAdapter field via notifyDataSetChanged.
 */
package com.syledor.tapatalkpro.bean;

final class PostRefreshRunnable implements Runnable {
    final PostData postData;

    PostRefreshRunnable(PostData postData) {
        this.postData = postData;
    }

    @Override
    public final void run() {
        this.postData.mAdapter.notifyDataSetChanged();
    }
}
