/*
 * Watches the scrolling of the discussion result list for DiscussionSearchFragment, which it holds
 * weakly so the listener does not keep the fragment alive. When scrolling starts it hides the
 * keyboard of the hosting search screen. When the user scrolls down to the last row while no
 * request is pending and more pages may exist, it asks the fragment for the next page.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;

import com.syledor.tapatalkpro.util.tk.KeyboardUtil;

import java.lang.ref.WeakReference;

final class InfiniteScrollListener extends RecyclerView.OnScrollListener {
    private WeakReference<DiscussionSearchFragment> fragmentRef;

    InfiniteScrollListener(DiscussionSearchFragment fragment) {
        this.fragmentRef = new WeakReference<DiscussionSearchFragment>(fragment);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().isDetached()) {
            return;
        }
        // Any state other than 0 (SCROLL_STATE_IDLE) means dragging or settling, so the search
        // field loses focus and the keyboard is hidden.
        if (newState != 0 && fragmentRef.get().getActivity() instanceof
                TKSearchContainerActivity) {
            KeyboardUtil.hideKeyboard(fragmentRef.get().getActivity(), ((TKSearchContainerActivity)
                    fragmentRef.get().getActivity()).searchEdit);
            ((TKSearchContainerActivity)
                    fragmentRef.get().getActivity()).searchEdit.clearFocus();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().isDetached()) {
            return;
        }
        // This listener sets isDirty and DiscussionSearchCallback clears it, so only one next-page
        // request is in flight at a time; isFiltered, set after an empty page, ends paging.
        if (!fragmentRef.get().isSearching && !fragmentRef.get().isDirty && !fragmentRef.get().isFiltered) {
            // Only downward scrolls (dy > 0) that reach the last row trigger loading; with 20
            // rows, for example, a last visible position of 19 requests the next page.
            if (dy > 0) {
                if (fragmentRef.get().layoutManager.findLastVisibleItemPosition()
                        == fragmentRef.get().layoutManager.getItemCount() - 1) {
                    fragmentRef.get().isDirty = true;
                    fragmentRef.get().page += 1;
                    fragmentRef.get().adapter.showLoadingGroup();
                    fragmentRef.get().search(fragmentRef.get().query);
                }
            }
        }
    }
}
