package com.syledor.tapatalkpro.ics.slidingMenu.login;

import com.syledor.tapatalkpro.ics.slidingMenu.login.prefetch.AccountFetchListener;

/**
 * Adapts the fetcher listener to AccountInfoCallback. Success passes an empty error; failure
 * passes null info with the message.
 */
final class FetchResultCallback implements AccountFetchListener {
    final ForumLoginFragment fragment;
    final AccountInfoCallback callback;

    FetchResultCallback(ForumLoginFragment loginFragment, AccountInfoCallback infoCallback) {
        fragment = loginFragment;
        callback = infoCallback;
    }

    @Override
    public final void onAccountInfo(PrefetchAccountInfo accountInfo) {
        callback.onAccountInfoFetched(accountInfo, "");
    }

    @Override
    public final void onError(String error) {
        callback.onAccountInfoFetched(null, error);
    }
}
