/*
 * Callbacks for when the menu is shown and when it is hidden.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

public interface MenuStateListener {
    void onMenuShow();


    void onMenuHide();
}
