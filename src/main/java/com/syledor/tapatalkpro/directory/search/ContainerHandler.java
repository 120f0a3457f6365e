/*
 * Debounces search typing: each delayed message pushes the current query into ForumSearchFragment
 * only if at least 300 ms have passed since the last input.
 */
package com.syledor.tapatalkpro.directory.search;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ContainerHandler extends Handler {

    private WeakReference<TKSearchContainerActivity> activityRef;

    ContainerHandler(TKSearchContainerActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Example: keys at 0 and 200 ms; the first message, at about 300 ms, sees 100 ms and is
        // skipped, and the second, at about 500 ms, sees 300 ms and passes.
        if (activityRef != null && activityRef.get() != null
                && System.currentTimeMillis() - activityRef.get().lastInputTime >= 300
                && activityRef.get().currentFragment instanceof ForumSearchFragment) {
            ((ForumSearchFragment) activityRef.get().currentFragment).setKeyword(activityRef.get().currentQuery);
        }
    }
}
