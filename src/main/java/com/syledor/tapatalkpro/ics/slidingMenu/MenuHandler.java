/*
 * Handles messages on the main thread for the sliding-menu activity, which is held weakly so
 * queued messages do not keep it alive.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

final class MenuHandler extends Handler
{
    WeakReference<SlidingMenuActivity> activityRef;

    public MenuHandler(SlidingMenuActivity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (activityRef != null && activityRef.get() != null) {
            SlidingMenuActivity activity = activityRef.get();
            // Message 2006 pops the current fragment before reloading the rebranding
            // configuration; 13 hides the loading indicator; any other message is ignored.
            if (2006 == msg.what) {
                activity.popFragment();
                activity.loadRebrandingConfig();
            } else if (13 == msg.what) {
                activity.hideLoading();
            }

        }
    }

}
