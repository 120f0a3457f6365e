/*
 * Dialog click listener whose onClick takes no action for any button or item.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

    final CustomFieldView owner;

    NoOpDialogListener(CustomFieldView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog,
        int which) {}
}
