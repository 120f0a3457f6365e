package com.syledor.tapatalkpro.activity.directory.ics;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * A tab that shows a pull-to-refresh list. The fragment's root view, when it is a
 * SwipeRefreshLayout, is the refresh spinner the base stops.
 */
public abstract class BaseListFragment extends ForumTab {

    /** Reloads the list from its first page. */
    public abstract void refresh();

    /** Hides the pull-to-refresh spinner once a load has ended. */
    public void stopRefreshing() {
        if (getView() instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) getView()).setRefreshing(false);
        }
    }
}
