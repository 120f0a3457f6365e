package com.syledor.tapatalkpro.activity.directory.ics;

import org.greenrobot.eventbus.EventBus;

/**
 * One page of the forum home pager. It carries the tab id it was built for (1093 messages, 1094
 * notifications, 1201 blogs, ...) and the title shown on its tab, hears when its tab is tapped
 * again, and is told when it is shown or hidden.
 */
public class ForumTab extends ScrollableFragment {

    private int tabId;
    private String title;
    private boolean released;

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Tapping the tab of the page already shown takes that page back to its top. */
    public void onReselected() {
        scrollToTop();
    }

    /**
     * Called when the tabs are rebuilt and this page is dropped: it stops taking app events at once
     * instead of waiting for the pager to destroy it.
     */
    public void release() {
        released = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** True once release has run; such a page is on its way out and should not start new work. */
    public boolean isReleased() {
        return released;
    }

    /**
     * Hook for pages that react to becoming visible or hidden, as a pager page or as a fragment
     * shown and hidden in a stack. The base does nothing.
     */
    public void onVisibilityUpdate(boolean visible) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed) {
            onVisibilityUpdate(isVisibleToUser);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityUpdate(!hidden);
    }
}
