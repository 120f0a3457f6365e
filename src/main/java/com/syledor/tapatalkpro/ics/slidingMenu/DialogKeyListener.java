/*
 * Forwards each key event a dialog receives to the menu action listener's onKeyPressed, passing
 * only the key code.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener
{
    final MenuActionListener actionListener;

    DialogKeyListener(MenuActionListener listener)
    {
        this.actionListener = listener;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Android calls onKey for both key-down and key-up events, so onKeyPressed can run twice
        // for one press.
        if (actionListener != null) {
            actionListener.onKeyPressed(keyCode);
        }

        // Returning false leaves the event unconsumed, so the dialog's own key handling still
        // runs.
        return false;
    }
}
