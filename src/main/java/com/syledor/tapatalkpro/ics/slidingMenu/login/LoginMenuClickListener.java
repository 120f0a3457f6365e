/*
 * Maps the index of the row tapped in the showLoginMenu dialog to an action: 0 opens the login
 * activity, 1 starts registration, and 2 ("Not now") ends the flow unsuccessfully.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.DialogInterface;

/**
 * Handles clicks on the login menu items.
 */
final class LoginMenuClickListener implements DialogInterface.OnClickListener {
    final ForumLoginFlow loginFlow;

    LoginMenuClickListener(ForumLoginFlow loginFlow) {
        this.loginFlow = loginFlow;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (i) {
            case 0:
                loginFlow.openLoginActivity();
                break;
            case 1:
                loginFlow.startRegister();
                break;
            case 2:
                // This falls through to default, which only breaks; any other index does nothing.
                loginFlow.finishFlow(false);
            default:
                break;
        }
    }
}
