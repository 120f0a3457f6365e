/*
 * Receives a list result for a CategoryActivity and passes it to the activity's adapter, holding
 * the activity weakly so this callback does not keep a closed screen in memory.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.action.e.ListResultCallback;

import java.lang.ref.WeakReference;
import java.util.List;

final class CategoryResultListener implements ListResultCallback {

    private WeakReference<CategoryActivity> activityRef;

    CategoryResultListener(CategoryActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void onResult(List<Object> result) {
        // Does nothing once the activity is collected or finishing.
        if (activityRef!= null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            // An empty or null result calls loadPage with true, and the adapter still receives the
            // result afterwards.
            if (result == null || result.size() == 0) {
                CategoryActivity.loadPage(activityRef.get(), true);
            }
            activityRef.get().isLoading = false;
            activityRef.get().adapter.setRecommendedGroups(result, activityRef.get().page);
        }
    }
}
