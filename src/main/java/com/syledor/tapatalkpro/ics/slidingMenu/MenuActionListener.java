/*
 * Callbacks that the menu dialog's click, key and text-link listeners forward to.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

public interface MenuActionListener {
    void onPrimaryClick();

    void onSecondaryClick();

    void onKeyPressed(int keyCode);

    void onTextClick();
}
