/*
 * Links the PrefetchAccountAction callback to the Deferred created in fetchAccountInfo. Either
 * outcome first cancels the flow's progress dialog and then resolves the deferred, so the done
 * callbacks also run after a failure.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import com.syledor.tapatalkpro.ics.slidingMenu.login.prefetch.PrefetchCallback;

import org.jdeferred.Deferred;

/**
 * 预登陆的结果回调
 */
final class PrefetchResultCallback implements PrefetchCallback {
    final ForumLoginFlow loginFlow;
    final Deferred deferred;

    PrefetchResultCallback(ForumLoginFlow loginFlow, Deferred deferred) {
        this.loginFlow = loginFlow;
        this.deferred = deferred;
    }

    @Override
    public final void onPrefetchSuccess(PrefetchAccountInfo accountInfo) {
        // The isShowing check covers a dialog that failed to show or that the user dismissed by
        // touching outside it.
        try {
            if (loginFlow.progressDialog != null && loginFlow.progressDialog.isShowing()) {
                loginFlow.progressDialog.cancel();
            }
        } catch (Exception e) {
            // Do nothing.
        }
        // Resolve with the returned account info.
        deferred.resolve(accountInfo);
    }

    @Override
    public final void onPrefetchFailed(String string) {
        try {
            if (loginFlow.progressDialog != null && loginFlow.progressDialog.isShowing()) {
                loginFlow.progressDialog.cancel();
            }
        } catch (Exception e) {
            // Do nothing.
        }
        // Failure resolves with null instead of rejecting, because only done callbacks are
        // attached; they treat null as having no account info, and the failure message is dropped.
        deferred.resolve(null);
    }
}
