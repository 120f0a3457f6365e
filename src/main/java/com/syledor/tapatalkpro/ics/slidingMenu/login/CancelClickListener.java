/*
 * Cancel button of the password prompt: ends the flow as unsuccessful, so the finish listener is
 * told once and then cleared.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final ForumLoginFlow loginFlow;

    CancelClickListener(ForumLoginFlow loginFlow) {
        this.loginFlow = loginFlow;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // Nothing to do on cancel.
        loginFlow.finishFlow(false);
    }
}
