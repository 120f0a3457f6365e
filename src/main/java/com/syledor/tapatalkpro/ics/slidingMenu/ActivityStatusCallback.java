/*
 * Relays the results of a forum login request into the sliding-menu activity: a forum status and
 * the user's name and avatar each go to the matching refreshViewSlidingMenu overload. The activity
 * is held through a weak reference, so a callback that arrives after the activity has been
 * collected does nothing and never keeps it in memory.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import com.syledor.tapatalkpro.action.ForumLoginCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;

import java.lang.ref.WeakReference;

final class ActivityStatusCallback implements ForumLoginCallback {
    boolean loggedIn;
    /**
     * Weak, so a pending login request cannot stop a finished activity from being collected.
     */
    WeakReference<SlidingMenuActivity> activityRef;

    ActivityStatusCallback(SlidingMenuActivity activity, boolean loggedIn) {
        this.activityRef = new WeakReference<>(activity);
        this.loggedIn = loggedIn;
    }

    @Override
    public final void onForumStatus(ForumStatus status) {
        if (loggedIn) {
            if (activityRef.get() != null) {
                activityRef.get().refreshViewSlidingMenu(status);
            }
        } else {
            if (activityRef.get() != null) {
                activityRef.get().refreshViewSlidingMenu(status);
            }
        }

    }

    @Override
    public final void onUserInfo(String name, String avatarUrl, boolean b) {
        if (loggedIn) {
            if (activityRef.get() != null) {
                activityRef.get().refreshViewSlidingMenu(name, avatarUrl, b);
            }
        } else {
            if (activityRef.get() != null) {
                activityRef.get().refreshViewSlidingMenu(name, avatarUrl, b);
            }
        }
    }


}
