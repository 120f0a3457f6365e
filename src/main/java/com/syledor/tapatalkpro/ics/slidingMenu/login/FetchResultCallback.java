/*
 * Turns the prefetch action's separate success and failure callbacks into one AccountInfoCallback
 * call. Success passes the info with an empty error; failure passes null info with the error. The
 * receiver tests the info for null to tell the two apart.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import com.syledor.tapatalkpro.ics.slidingMenu.login.prefetch.PrefetchCallback;

final class FetchResultCallback implements PrefetchCallback {
    final ForumLoginFragment fragment;
    final AccountInfoCallback callback;

    FetchResultCallback(ForumLoginFragment loginFragment, AccountInfoCallback infoCallback) {
        fragment = loginFragment;
        callback = infoCallback;
    }

    @Override
    public final void onPrefetchSuccess(PrefetchAccountInfo accountInfo) {
        callback.onAccountInfoFetched(accountInfo, "");
    }

    @Override
    public final void onPrefetchFailed(String error) {
        callback.onAccountInfoFetched(null, error);
    }
}
