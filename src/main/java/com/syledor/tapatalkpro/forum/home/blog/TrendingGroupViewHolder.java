/*
 * Holds one "related discussions" group: a titled section whose horizontal, snapping RecyclerView
 * shows blog cards through TrendingAdapter and ItemSpacingDecoration, both of which read this
 * holder's fields. The constructor styles the dividers and title and stores theme-dependent
 * drawable and color ids. bindItems then hides the group for an empty list, or hands the list to
 * the adapter, creating the adapter on first use.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

public final class TrendingGroupViewHolder extends RecyclerView.ViewHolder {

	private RecyclerView recyclerView;

	public ImageView moreIcon;
	private View topDivider;
	private View groupDivider;
	private TextView titleView;

	boolean isLightTheme;
	int defaultIcon;
	int trendingImage;
	int backgroundColor;
	private int avatarDefaultIcon;
	ArrayList<BlogListItem> blogItems;
	private TrendingAdapter adapter;

	public TrendingGroupViewHolder(View itemView) {
		super(itemView);
		// Only margin-style layout params are adjusted: no gap below the group and 12dp above it.
		if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
			layoutParams.bottomMargin = 0;
			layoutParams.topMargin = DensityUtils.dpToPx(itemView.getContext(), 12.0F);
		}
		this.recyclerView = (RecyclerView) itemView.findViewById(R.id.google_trending_group_recyclerview);
		topDivider = itemView.findViewById(R.id.top_divider);
		topDivider.setVisibility(View.VISIBLE);
		if (ThemeSettings.isLightTheme(itemView.getContext())) {
			topDivider.setBackgroundColor(ActivityCompat.getColor(itemView.getContext(), R.color.background_gray_l));
		} else {
			topDivider.setBackgroundColor(ActivityCompat.getColor(itemView.getContext(), R.color.dark_bg_color));
		}
		titleView = (TextView) itemView.findViewById(R.id.google_trending_group_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(itemView.getContext().getResources().getString(R.string.upper_related_discussions));
		titleView.setPadding(0, DensityUtils.dpToPx(itemView.getContext(), 12.0F), 0, 0);
		moreIcon = (ImageView) itemView.findViewById(R.id.google_trending_group_moreaction_icon);
		groupDivider = itemView.findViewById(R.id.google_trending_group_divider);
		groupDivider.setVisibility(View.VISIBLE);
		// The inner list runs horizontally, and PagerSnapHelper settles each fling on a single
		// card.
		LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setLayoutManager(layoutManager);
		SnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);
		recyclerView.setOnFlingListener(snapHelper);
		recyclerView.addItemDecoration(new ItemSpacingDecoration(this, itemView));
		// The theme is read once here, so these ids stay fixed for the life of the holder.
		isLightTheme = ThemeSettings.isLightTheme(itemView.getContext());
		avatarDefaultIcon = isLightTheme ? R.drawable.default_avatar : R.drawable.forum_defaulticon_dark;
		moreIcon.setVisibility(View.VISIBLE);
		defaultIcon = isLightTheme ? R.drawable.forum_defaulticon : R.drawable.forum_defaulticon_dark;
		final int backgroundId = isLightTheme ? R.color.background_white_l : R.color.color_383b3e;
		backgroundColor = itemView.getContext().getResources().getColor(backgroundId);
		trendingImage = isLightTheme ? R.drawable.trending_def_image : R.drawable.trending_def_image_dark;
	}

	/**
	 * When haveFooter is false the group is made visible but keeps whatever adapter and items it
	 * had.
	 */
	public final void bindItems(ArrayList<BlogListItem> item, boolean haveFooter) {
		if (StringUtils.isEmpty(item)) {
			itemView.setVisibility(View.GONE);
		} else {
			itemView.setVisibility(View.VISIBLE);
			if (haveFooter) {
				// The first bind adopts the caller's list and creates the adapter. Later binds
				// copy the list into a new one and notify, since the adapter always reads this
				// holder's blogItems field.
				if (adapter == null) {
					blogItems = item;
					adapter = new TrendingAdapter(this);
					recyclerView.setAdapter(adapter);
				} else {
					blogItems = new ArrayList<>();
					blogItems.addAll(item);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
