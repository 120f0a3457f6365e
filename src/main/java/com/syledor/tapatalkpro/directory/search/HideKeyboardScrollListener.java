/*
 * Clears the search box focus and hides the keyboard when the explore list starts moving. This
 * only applies when the fragment is hosted by TKSearchContainerActivity. The fragment is held
 * weakly so the listener does not keep it alive.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

import com.syledor.tapatalkpro.util.tk.KeyboardUtil;

final class HideKeyboardScrollListener extends RecyclerView.OnScrollListener
{
    private WeakReference<ExploreFragment> fragmentRef;

    HideKeyboardScrollListener(ExploreFragment exploreFragment) {
        fragmentRef = new WeakReference<>(exploreFragment);
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if(fragmentRef != null && fragmentRef.get() != null){
            // Any state other than idle counts, so both dragging and settling trigger it, possibly
            // several times per gesture.
            boolean isScroll = newState != RecyclerView.SCROLL_STATE_IDLE;
            if (fragmentRef.get().getActivity() instanceof TKSearchContainerActivity & isScroll){
                ((TKSearchContainerActivity)fragmentRef.get().getActivity()).searchEdit.clearFocus();
                KeyboardUtil.hideKeyboard(fragmentRef.get().getActivity(),((TKSearchContainerActivity)fragmentRef.get().getActivity()).searchEdit);
            }
        }
    }
}
