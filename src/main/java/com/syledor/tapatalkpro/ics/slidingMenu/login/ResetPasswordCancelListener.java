/*
 * Negative button of the reset-password dialog: it does nothing, leaving only the dialog's default
 * dismissal.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.DialogInterface;

final class ResetPasswordCancelListener implements DialogInterface.OnClickListener {
    final ForumLoginFragment fragment;

    ResetPasswordCancelListener(ForumLoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
