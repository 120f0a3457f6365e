/*
 * Interface with no methods whose instances NavigationBackHelper stores.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

public interface NavigationListener {
}
