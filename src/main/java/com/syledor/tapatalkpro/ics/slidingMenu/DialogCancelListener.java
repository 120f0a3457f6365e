/*
 * Cancel listener for a dialog that stores a menu action listener but does nothing when the dialog
 * is cancelled.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MenuActionListener actionListener;

    DialogCancelListener(MenuActionListener listener)
    {
        this.actionListener = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
    }

}
