package com.syledor.tapatalkpro.ics.slidingMenu;

/**
 * Told once a forum login flow (prefetch, the Login / Register / Not now choice, the password
 * prompt) has come to its end, with whether the user is now logged in to the forum.
 */
public interface OnLoginFlowFinishListener {

    void onAllFlowFinish(boolean loginSuccess);
}
