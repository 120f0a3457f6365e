/*
 * Receives the loaded ExploreModel and hands it to the fragment's adapter, then removes the
 * loading group. This only happens while the weakly held fragment still exists and is not
 * detached.
 */
package com.syledor.tapatalkpro.directory.search;

import java.lang.ref.WeakReference;

import com.syledor.tapatalkpro.action.e.ExploreModelCallback;

final class ExploreModelListener implements ExploreModelCallback {
    // weak so a pending load does not keep the fragment alive
    private WeakReference<ExploreFragment> fragmentRef;

    ExploreModelListener(ExploreFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final void onModelLoaded(ExploreModel model) {
        // A fragment can be detached yet still reachable, so the reference check alone is not
        // enough.
        if (fragmentRef != null && fragmentRef.get() != null && !fragmentRef.get().isDetached()){
            fragmentRef.get().adapter.setExploreData(model);
            fragmentRef.get().adapter.removeLoadingGroup();
        }
    }
}
