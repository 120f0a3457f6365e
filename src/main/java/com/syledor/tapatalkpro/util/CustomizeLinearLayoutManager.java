package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A LinearLayoutManager for lists whose data is replaced while they lay out (paged loads,
 * refreshes). A layout pass that finds the adapter out of step with the positions it had is
 * logged and skipped instead of crashing; the next pass lays the new data out. Predictive item
 * animations are off, as they need a consistent pre-layout.
 */
public class CustomizeLinearLayoutManager extends LinearLayoutManager {
    public CustomizeLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomizeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("CustomizeLayoutManager", "layout skipped: adapter changed during layout", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
