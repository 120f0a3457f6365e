/*
 * Final class that declares no members, so it holds no state and has no behavior.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

public final class MenuListeners {
}
