/*
 * Adds horizontal gaps around the cards of a trending row. The first card gets a wider left margin
 * and the last a wider right margin, while neighbouring cards each contribute half of the smaller
 * gap.
 */
package com.syledor.tapatalkpro.directory.search;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syledor.tapatalksdnmcharge.activity.R;

final class TrendingSpacingDecoration extends RecyclerView.ItemDecoration {

    final TrendingGroupViewHolder outerHolder;
    TrendingSpacingDecoration(TrendingGroupViewHolder holder) {
        super();
        this.outerHolder = holder;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // A view that is being removed can report -1 here; it then gets inner spacing on both
        // sides.
        int index = parent.getChildAdapterPosition(view);
        // Inner edges use half of dimen_8 on each side, so two adjacent cards are separated by the
        // full dimen_8; the outer edges use dimen_10.
        if (index == 0) {
            outRect.left = outerHolder.context.getResources().getDimensionPixelOffset(R.dimen.dimen_10);
        }else {
            int spacing = outerHolder.context.getResources().getDimensionPixelOffset(R.dimen.dimen_8)/2;
            outRect.left = spacing;
        }

        if (index != parent.getAdapter().getItemCount()-1) {
            int spacing = outerHolder.context.getResources().getDimensionPixelOffset(R.dimen.dimen_8)/2;
            outRect.right = spacing;
        }else {
            outRect.right = outerHolder.context.getResources().getDimensionPixelOffset(R.dimen.dimen_10);
        }
    }
}
