/*
 * Smoothly scrolls the login ScrollView so the header's top edge sits at the top of the view;
 * FocusScrollListener posts it.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

final class ScrollRunnable implements Runnable {
    final FocusScrollListener focusListener;

    ScrollRunnable(FocusScrollListener focusScrollListener) {
        focusListener = focusScrollListener;
    }

    @Override
    public final void run() {
        focusListener.fragment.scrollView.smoothScrollTo(0, focusListener.fragment.headerText.getTop());
    }
}
