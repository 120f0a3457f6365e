/*
 * Click listener that asks the sliding-menu activity to open the forum page for the clicked view;
 * the activity is held weakly and the click is ignored once it is gone.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.view.View;

import java.lang.ref.WeakReference;

final class MenuClickListener implements View.OnClickListener {
    WeakReference<SlidingMenuActivity> activityRef;

    MenuClickListener(SlidingMenuActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void onClick(View v) {
        if (activityRef.get() != null) {
            activityRef.get().openForumPage(v);
        }

    }
}
