/*
 * Hides the soft keyboard and clears focus from the search box as soon as a list in the search
 * fragment starts to be dragged or to settle.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;

import com.syledor.tapatalkpro.util.tk.KeyboardUtil;

import java.lang.ref.WeakReference;

final class ClearFocusScrollListener extends RecyclerView.OnScrollListener{

    private WeakReference<SearchFragment> activityRef;
    ClearFocusScrollListener(SearchFragment activity){
        this.activityRef = new WeakReference<SearchFragment>(activity);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // newState 0 is the RecyclerView idle state, so only drag and settle changes reach the
        // keyboard code. A cleared reference or a detached fragment also returns here.
        if (activityRef == null || activityRef.get() == null || activityRef.get().isDetached() || newState == 0){
            return;
        }
        // The instanceof check keeps the cast safe when the fragment is hosted by another
        // activity.
        if (activityRef.get().getActivity() instanceof TKSearchContainerActivity){
            KeyboardUtil.hideKeyboard(activityRef.get().getActivity(), ((TKSearchContainerActivity) activityRef.get().getActivity()).searchEdit);
            ((TKSearchContainerActivity) activityRef.get().getActivity()).searchEdit.clearFocus();
        }
    }
}
