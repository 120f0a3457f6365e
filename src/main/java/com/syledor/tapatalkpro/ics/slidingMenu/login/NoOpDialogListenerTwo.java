/*
 * Dialog click listener that, like NoOpDialogListener, ignores every click on the dialog.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.DialogInterface;

final class NoOpDialogListenerTwo implements DialogInterface.OnClickListener {

    final CustomFieldView owner;

    NoOpDialogListenerTwo(CustomFieldView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {}
}
