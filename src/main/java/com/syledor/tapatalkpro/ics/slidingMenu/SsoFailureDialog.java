package com.syledor.tapatalkpro.ics.slidingMenu;

/**
 * The dialog the forum home shows when signing in to the forum with the account failed: try
 * again, cancel, or sign in by hand through the "sign in" link of its text.
 */
final class SsoFailureDialog {

    private SsoFailureDialog() {
    }

    interface Listener {
        void onTryAgain();

        void onCancel();

        void onSignIn();
    }
}
