/*
 * Forwards a view click to the menu action listener's onSecondaryClick; with a null listener,
 * clicks do nothing.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.view.View;

final class SecondaryClickListener implements View.OnClickListener {

    final MenuActionListener actionListener;

    SecondaryClickListener(MenuActionListener listener)
    {
        this.actionListener = listener;
    }

    @Override
    public final void onClick(View v) {
        if (actionListener != null) {
            actionListener.onSecondaryClick();
        }
    }
}
