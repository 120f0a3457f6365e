/*
 * Negative button of the create-account dialog: onClick does nothing, so the dialog's default
 * dismissal is the only effect.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.DialogInterface;

final class CreateAccountCancelListener implements DialogInterface.OnClickListener {
    final ForumLoginFragment fragment;

    CreateAccountCancelListener(ForumLoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
