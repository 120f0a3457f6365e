/*
 * When prefetch yields new account info, it stores that info on the hosting SlidingMenuActivity,
 * so the next loginForum call passes it along and fetchAccountInfo resolves at once.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

/**
 * Update account info to activity.
 */
final class AccountInfoUpdater implements PrefetchAccountInfoListener {
    final ForumLoginFlow loginFlow;

    AccountInfoUpdater(ForumLoginFlow loginFlow) {
        this.loginFlow = loginFlow;
    }

    @Override
    public final void onAccountInfoUpdated(PrefetchAccountInfo accountInfo) {
        if (loginFlow.activity instanceof SlidingMenuActivity) {
            ((SlidingMenuActivity) loginFlow.activity).accountInfo = accountInfo;
        }
    }
}
