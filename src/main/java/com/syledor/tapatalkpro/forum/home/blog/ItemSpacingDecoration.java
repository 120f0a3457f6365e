/*
 * Spaces the cards in a horizontal trending row. The first card gets dimen_10 on its left and the
 * last gets dimen_10 on its right, while every inner edge gets half of dimen_8, so two neighbours
 * sit a full dimen_8 apart.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syledor.tapatalksdnmcharge.activity.R;

final class ItemSpacingDecoration
		extends RecyclerView.ItemDecoration {
	final TrendingGroupViewHolder holder;
	final View parentView;

	ItemSpacingDecoration(TrendingGroupViewHolder holder, View parentView) {
		super();
		this.holder = holder;
		this.parentView = parentView;
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view,
	                                 RecyclerView parent, RecyclerView.State state) {

		super.getItemOffsets(outRect, view, parent, state);

		int position = parent.getChildAdapterPosition(view);

		if (position == 0) {
			outRect.left = parentView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_10);
		} else {
			outRect.left = parentView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_8) / 2;
		}

		// TrendingAdapter reports Integer.MAX_VALUE items for more than two, so in practice only
		// rows of one or two cards reach this right-edge margin.
		if (position == parent.getAdapter().getItemCount() - 1) {
			outRect.right = parentView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_10);
		} else {
			outRect.right = parentView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_8) / 2;
		}
	}
}
