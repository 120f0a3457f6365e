/*
 * Lets a caller decide whether the refresh layout's child can scroll up.
 */
package com.syledor.tapatalkpro.ui.HideableToolbar;

public interface CanChildScrollUpCallback {
    boolean canScrollUp();
}
