package com.syledor.tapatalkpro.ics.slidingMenu.login;

/**
 * The prefetch done callbacks call this only when a different info object replaces the held one.
 */
public interface PrefetchAccountInfoListener {
    /**
     * Called when the prefetched account info changes.
     *
     * @param accountInfo the account info.
     */
    void onAccountInfoUpdated(PrefetchAccountInfo accountInfo);
}
