package com.syledor.tapatalkpro.ics.slidingMenu.login.prefetch;

import com.syledor.tapatalkpro.ics.slidingMenu.login.PrefetchAccountInfo;

/**
 * Result of PrefetchAccountAction.prefetch: the account info, or the forum's or the network's
 * error text.
 */
public interface PrefetchCallback {

    void onPrefetchSuccess(PrefetchAccountInfo accountInfo);

    void onPrefetchFailed(String error);
}
