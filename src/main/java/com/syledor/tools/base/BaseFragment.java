package com.syledor.tools.base;

import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;

/**
 * A screen part that loads its content lazily: the first load runs once the views are ready
 * (lazyLoad called from onActivityCreated) and the page is visible to the user; a pager page that
 * is built off screen loads when it is swiped in.
 */
public class BaseFragment extends ForumTab {

    /** Set once the views exist; lazyLoad sets it too. */
    protected boolean isPrepared;
    private boolean loaded;

    /**
     * Loads the content now if the views are ready and the page is visible, once per fragment.
     * Otherwise the load waits for the page to become visible.
     */
    protected void lazyLoad() {
        isPrepared = true;
        if (loaded || !getUserVisibleHint() || isHidden()) {
            return;
        }
        loaded = true;
        loadData();
    }

    /** Fetches and shows the content. The base has nothing to load. */
    public void loadData() {
    }

    /** Reloads what is on screen. */
    public void refreshCurrentFragment() {
        loadData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isPrepared) {
            lazyLoad();
        }
    }
}
