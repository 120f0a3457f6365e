/*
 * Runs on the main thread after the delay set by the follow listener and tells the row's view
 * holder that its follow state changed.
 */
package com.syledor.tapatalkpro.util;

final class DelayedRefreshRunnable implements Runnable {
    final ForumItemFollowListener listener;

    DelayedRefreshRunnable(ForumItemFollowListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.holder.onFollowStateChanged();
    }
}
