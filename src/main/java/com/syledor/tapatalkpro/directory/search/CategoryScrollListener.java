/*
 * Starts loading the next page of a category list when the user scrolls down to its last item,
 * reading and changing paging state on the activity. The activity is held weakly, so this listener
 * does not keep a finished screen alive.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

final class CategoryScrollListener extends RecyclerView.OnScrollListener {

    private WeakReference<CategoryActivity> activityRef;

    CategoryScrollListener(CategoryActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Nothing happens once the activity is gone or finishing, or once it reports that every
        // page has been loaded.
        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing() ||
                activityRef.get().hasLoadedAll){
            return;
        }
        // Only downward scrolls (positive dy) can start a page load.
        if (dy > 0) {
            //判断是否是最后显示的data，如何是 loading data
            if (!activityRef.get().isLoading && activityRef.get().layoutManager.findLastVisibleItemPosition() == activityRef.get().layoutManager.getItemCount() - 1) {
                // isLoading is set before loadData, so scroll events that arrive during the
                // request do not ask for the same page twice.
                activityRef.get().isLoading = true;
                activityRef.get().page++;
                activityRef.get().adapter.showSeeMore();
                activityRef.get().loadData();
            }
        }
    }
}
