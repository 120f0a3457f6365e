/*
 * Feeds a group's topics to the horizontal carousel of trending cards. With more than two topics
 * it reports an effectively endless count and wraps positions onto the list, so the carousel can
 * keep scrolling.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

final class TrendingAdapter extends RecyclerView.Adapter {

	final TrendingGroupViewHolder group;

	TrendingAdapter(TrendingGroupViewHolder group) {
		this.group = group;
	}

	@Override
	public final int getItemCount() {
		// For example, 2 topics give 2 items, 0 give 0, and 5 give Integer.MAX_VALUE.
		return group.topics.size() <= 2 ? group.topics.size() : Integer.MAX_VALUE;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TrendingCardViewHolder cardViewHolder = (TrendingCardViewHolder) holder;
		// Position 7 with 5 topics binds topic 7 % 5 = 2. The empty check keeps the modulo from
		// dividing by zero.
		cardViewHolder.bind(group.topics.get(StringUtils.isEmptyList(group.topics) ? 0 : position % group.topics.size()));
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated from the group's context and not attached to the parent, as RecyclerView
		// requires.
		return new TrendingCardViewHolder(group, LayoutInflater.from(group.itemView.getContext()).inflate(R.layout.layout_trending_card, parent, false));
	}

}
