/*
 * Shows a "related discussions" row: a title, a more-action icon, and a horizontal carousel that
 * snaps one card at a time. The constructor fixes the theme-dependent values that
 * TrendingCardViewHolder reads from this object, so they are ready before any card is created.
 * setTopics shows or collapses the row and attaches a TrendingAdapter on its first non-empty call.
 * The adapter and each card read topics straight from this holder.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.graphics.Rect;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

public final class TrendingGroupViewHolder extends RecyclerView.ViewHolder {

	private ImageView moreIcon;
	private RecyclerView recyclerView;
	private TextView titleView;
	private TrendingAdapter adapter;
	/**
	 * defaultIconRes, defaultImageRes, cardColor, topics, imageSize and lightTheme are
	 * package-visible so the adapter and the card holders can read them.
	 */
	int defaultIconRes;
	int defaultImageRes;
	int cardColor;
	ArrayList<Topic> topics;
	int imageSize;
	private View bottomDivider;
	private View topDivider;
	boolean lightTheme;

	public TrendingGroupViewHolder(final View itemView, int imageSize, final ThreadCallback callback) {

		super(itemView);
		this.imageSize = imageSize;
		// The row's bottom margin is removed when its params allow margins.
		if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).bottomMargin = 0;
		}

		recyclerView = (RecyclerView) itemView.findViewById(R.id.google_trending_group_recyclerview);
		topDivider = itemView.findViewById(R.id.top_divider);
		topDivider.setVisibility(View.VISIBLE);
		if (ThemeSettings.isLightTheme(itemView.getContext())) {
			topDivider.setBackgroundColor(ActivityCompat.getColor(itemView.getContext(), R.color.background_gray_l));
		} else {
			topDivider.setBackgroundColor(ActivityCompat.getColor(itemView.getContext(), R.color.dark_bg_color));
		}
		topDivider.setVisibility(View.VISIBLE);

		titleView = (TextView) itemView.findViewById(R.id.google_trending_group_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(itemView.getContext().getResources().getString(R.string.upper_related_discussions));

		moreIcon = (ImageView) itemView.findViewById(R.id.google_trending_group_moreaction_icon);
		// Adds 12 dp of top padding above the title, converted to pixels.
		titleView.setPadding(0, DensityUtils.dpToPx(itemView.getContext(), 12.0F), 0, 0);

		moreIcon.setVisibility(View.VISIBLE);
		moreIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter position is forwarded only when the callback also implements
				// ThreadActionListener; otherwise the tap does nothing.
				if (callback instanceof ThreadActionListener) {
					((ThreadActionListener) callback).onThreadAction(getAdapterPosition());
				}
			}
		});
		bottomDivider = itemView.findViewById(R.id.google_trending_group_divider);
		bottomDivider.setVisibility(View.VISIBLE);
		LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setLayoutManager(layoutManager);
		// PagerSnapHelper settles the carousel on a single card after each fling.
		final SnapHelper snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(recyclerView);
		recyclerView.setOnFlingListener(snapHelper);

		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// The first card gets a dimen_10 left inset, and the last card gets a dimen_10
				// right inset. Between cards each side gets half of dimen_8, so the gap is one
				// dimen_8: if dimen_8 is 8 px, each side gets 4 px. With the endless count, the
				// last position is Integer.MAX_VALUE - 1.
				int position = parent.getChildAdapterPosition(view);
				if (position == 0) {
					outRect.left = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_10);
				} else {
					outRect.left = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_8) / 2;
				}
				if (position == parent.getAdapter().getItemCount() - 1) {
					outRect.right = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_10);
				} else {
					outRect.right = itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.dimen_8) / 2;
				}
			}
		});
		// Read once here; a theme change does not update an existing holder.
		lightTheme = ThemeSettings.isLightTheme(itemView.getContext());
		defaultIconRes = lightTheme ? R.drawable.default_avatar : R.drawable.forum_defaulticon_dark;
		cardColor = ActivityCompat.getColor(itemView.getContext(), lightTheme ? R.color.background_white_l : R.color.color_383b3e);
		defaultImageRes = lightTheme ? R.drawable.trending_def_image : R.drawable.trending_def_image_dark;

	}

	public final void setTopics(ArrayList<Topic> topics) {

		if (StringUtils.isEmptyList(topics)) {
			// With no topics the row is hidden and its height set to 0 so it takes no space.
			itemView.setVisibility(View.GONE);
			if (itemView.getLayoutParams() != null) {
				itemView.getLayoutParams().height = 0;
			}
		} else {
			itemView.setVisibility(View.VISIBLE);
			// The height is restored to WRAP_CONTENT only when it was collapsed to 0, so any other
			// height is kept.
			if (itemView.getLayoutParams() != null && itemView.getLayoutParams().height == 0) {
				itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			// Topics and the adapter are set only on the first non-empty call. Later calls keep
			// the first list even when another is passed in.
			if (adapter == null) {
				this.topics = topics;
				adapter = new TrendingAdapter(this);
				recyclerView.setAdapter(adapter);
			}
		}
	}
}
