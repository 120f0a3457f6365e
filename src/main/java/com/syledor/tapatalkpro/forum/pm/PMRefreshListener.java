package com.syledor.tapatalkpro.forum.pm;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

/**
 * Pull-to-refresh passes false because the layout already shows its own spinner.
 */
final class PMRefreshListener implements OnRefreshListener {
    final PMListFragment fragment;

    PMRefreshListener(PMListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
            fragment.refresh(false);
    }
}
