/*
 * Link-click listener that reports a click on any link in a text view to the menu action
 * listener's onTextClick; the clicked URL is not passed on.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.widget.TextView;

import com.syledor.tools.text.TextLinkClickListener;

final class TextClickListener extends TextLinkClickListener {


    final MenuActionListener actionListener;

    TextClickListener(MenuActionListener listener)
    {
        super();
        this.actionListener = listener;
    }

    @Override
    public final void onClick(TextView textView, String url)
    {
        if (actionListener != null)
        {
            actionListener.onTextClick();
        }
    }
}
