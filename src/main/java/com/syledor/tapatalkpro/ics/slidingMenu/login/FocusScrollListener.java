/*
 * When either login field gains focus, posts a ScrollRunnable 200 ms later to bring the form
 * header to the top of the scroll view; losing focus does nothing.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.os.Handler;
import android.view.View;

final class FocusScrollListener implements View.OnFocusChangeListener {
    final ForumLoginFragment fragment;

    FocusScrollListener(ForumLoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            new Handler().postDelayed(new ScrollRunnable(this), 200L);
        }
    }
}
