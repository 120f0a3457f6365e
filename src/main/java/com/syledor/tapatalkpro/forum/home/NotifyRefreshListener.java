package com.syledor.tapatalkpro.forum.home;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh of the forum notification list: loads the list again.
 */
final class NotifyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ForumNotifyFragment fragment;

    NotifyRefreshListener(ForumNotifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadData();
    }
}
