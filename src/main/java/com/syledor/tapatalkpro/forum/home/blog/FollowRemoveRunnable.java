/*
 * Delayed follow step: removes this forum's tip object from the adapter rows, lets the top ad show
 * again, then redraws the list.
 */
package com.syledor.tapatalkpro.forum.home.blog;

final class FollowRemoveRunnable implements Runnable {
    final FollowClickListener listener;

    FollowRemoveRunnable(FollowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        //remove the forum item from list
        listener.adapter.items.remove(listener.forum);
        listener.adapter.topAdVisible = true;
        listener.adapter.notifyDataSetChanged();
    }
}
