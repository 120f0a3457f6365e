/*
 * Runs on a background thread and refills the activity's shared forums list with the forums
 * ForumLoader returns, replacing each forum's sub-subfora with the list from
 * getSubscribeForumsWithOrderbyAsc.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class ForumLoadRunnable implements Runnable {

    private WeakReference<TKSearchContainerActivity> activityRef;

    ForumLoadRunnable(TKSearchContainerActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void run() {
        TKSearchContainerActivity activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && !activity.isFinishing()) {
            // The list is cleared first, so it ends empty when the loader returns nothing.
            activity.forums.clear();
            ArrayList<TapatalkForum> temp = new ForumLoader().getAllForums(activity);
            if (!StringUtils.isEmpty((List) temp)) {
                for (TapatalkForum forum : temp) {
                    // Cleared before refilling so repeated runs don't duplicate entries; a null
                    // subscribed list leaves it empty.
                    forum.getSubSubfora().clear();
                    List<Subforum> forumSub = forum.getSubscribeForumsWithOrderbyAsc();
                    if (forumSub != null) {
                        forum.getSubSubfora().addAll(forumSub);
                    }
                }
                // Forums are added to the shared list only after every one has been prepared.
                activity.forums.addAll(temp);
            }
        }
    }
}
