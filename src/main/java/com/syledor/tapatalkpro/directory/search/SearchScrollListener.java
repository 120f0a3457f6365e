/*
 * Scroll listener for MixedSearchFragment that hides the soft keyboard once scrolling starts. It
 * requests the next result page when the user scrolls down to the last row and no search is
 * running.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;

import com.syledor.tapatalkpro.util.tk.KeyboardUtil;

import java.lang.ref.WeakReference;

final class SearchScrollListener extends RecyclerView.OnScrollListener {
    private WeakReference<MixedSearchFragment> fragmentRef;

    SearchScrollListener(MixedSearchFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (fragmentRef == null || fragmentRef.get() == null
                || fragmentRef.get().isDetached()) return;
        // hide soft keyboard while scrolling
        if (newState != 0 && fragmentRef.get().getActivity() instanceof TKSearchContainerActivity)
            {
            // newState 0 is RecyclerView's idle state, so both dragging and settling clear focus
            // from the container's search field.
            KeyboardUtil.hideKeyboard(fragmentRef.get().getActivity(), ((TKSearchContainerActivity)
                    fragmentRef.get().getActivity()).searchEdit);
            ((TKSearchContainerActivity) fragmentRef.get().getActivity()).searchEdit.clearFocus();
        }
    }

    @Override public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (fragmentRef == null || fragmentRef.get() == null
                || fragmentRef.get().isDetached()) return;
        // Requires all three flags to be clear, downward movement, and the last visible row being
        // the last item; with 20 rows, a last visible index of 19 triggers a load.
        if (!fragmentRef.get().isSearching && !fragmentRef.get().isDirty
                && !fragmentRef.get().isFiltered && dy > 0 && fragmentRef.get().layoutManager
                .findLastVisibleItemPosition() == fragmentRef.get().layoutManager.getItemCount() -
                1) {
            // Set first so further scroll events do nothing until a result callback clears
            // isDirty.
            fragmentRef.get().isDirty = true;
            fragmentRef.get().page++;
            fragmentRef.get().adapter.showLoadingGroup();
            fragmentRef.get().search(fragmentRef.get().query);
        }
    }
}
