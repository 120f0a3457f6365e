package com.syledor.tapatalkpro.ics.slidingMenu;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Click on a tab of the forum home's tab strip: the activity moves to that tab or, when it is
 * already shown, lets the page scroll back to its top. The activity is held weakly.
 */
final class TabClickListener implements View.OnClickListener {
    final WeakReference<SlidingMenuActivity> activityRef;

    TabClickListener(SlidingMenuActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onClick(View v) {
        SlidingMenuActivity activity = activityRef.get();
        if (activity != null) {
            activity.onTabClick(v);
        }
    }
}
