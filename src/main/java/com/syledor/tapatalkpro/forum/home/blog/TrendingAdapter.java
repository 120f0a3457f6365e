/*
 * Supplies the cards of the trending carousel from the view holder's blogItems. It inflates
 * layout_trending_card for each slot and binds the item at the slot's position modulo the list
 * size.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

final class TrendingAdapter
		extends RecyclerView.Adapter {
	final TrendingGroupViewHolder holder;

	TrendingAdapter(TrendingGroupViewHolder holder) {
		super();
		this.holder = holder;
	}

	@Override
	public final int getItemCount() {
		// One or two items are shown as they are. With more, the count becomes Integer.MAX_VALUE
		// so the carousel wraps around: with 5 items, position 12 shows item 12 % 5 = 2.
		return holder.blogItems.size() <= 2
				? holder.blogItems.size()
				: Integer.MAX_VALUE;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TrendingCardHolder trendingCardHolder = (TrendingCardHolder) holder;
		int index;
		if (StringUtils.isEmpty(this.holder.blogItems)) {
			index = 0;
		} else {
			index = position % this.holder.blogItems.size();
		}

		final BlogListItem item = this.holder.blogItems.get(index);
		trendingCardHolder.bind(item);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.layout_trending_card, parent, false);
		return new TrendingCardHolder(holder, v);
	}
}
