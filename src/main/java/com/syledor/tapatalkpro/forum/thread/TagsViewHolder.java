/*
 * Shows a thread's interest tags as chips in a flow layout and opens a search for a tag when its
 * chip is tapped. The constructor colours the top padding for the current theme. bindTags
 * collapses the whole row when there are no tags. The holder itself is the click listener for
 * every chip, so onClick reads the tag back from the clicked view.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.directory.search.TKSearchContainerActivity;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.TagView;
import com.syledor.tapatalkpro.ui.ThreadTagView;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.view.FlowLayout;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

final class TagsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private FlowLayout tagLayout;
	private View topPadding;

	public TagsViewHolder(View itemView) {

		super(itemView);

		topPadding = itemView.findViewById(R.id.top_padding);
		topPadding.setBackgroundColor(Color.TRANSPARENT);
		if (ThemeSettings.isLightTheme(itemView.getContext())) {
			// Light theme gets a gray spacer and dark theme the dark background colour; the
			// transparent value set just above is always overwritten.
			topPadding.setBackgroundColor(ActivityCompat.getColor(itemView.getContext(), R.color.background_gray_l));
		} else {
			topPadding.setBackgroundColor(ActivityCompat.getColor(itemView.getContext(), R.color.dark_bg_color));
		}

		tagLayout = (FlowLayout) itemView.findViewById(R.id.thread_flowlayout);

	}

	final void bindTags(ArrayList<InterestTag> interestTags) {

		// With no tags the item view, the spacer and the layout are all set to GONE, so the row
		// takes no space.
		if (StringUtils.isEmptyList(interestTags)) {

			itemView.setVisibility(View.GONE);
			topPadding.setVisibility(View.GONE);
			tagLayout.setVisibility(View.GONE);

		} else {

			topPadding.setVisibility(View.VISIBLE);
			tagLayout.setVisibility(View.VISIBLE);
			itemView.setVisibility(View.VISIBLE);
			// Chips are built only while the layout is empty. A later bind with another non-empty
			// list keeps the chips that already exist rather than rebuilding them.
			if (tagLayout.getChildCount() == 0) {
				for (InterestTag tag : interestTags) {
					ThreadTagView tagView = new ThreadTagView(itemView.getContext());
					tagView.setInterestTag(tag);
					// Sharing this one listener is what lets onClick recover the InterestTag from
					// whichever chip was tapped.
					tagView.setOnClickListener(this);
					tagLayout.addView(tagView);
				}
			}

		}
	}

	@Override
	public final void onClick(View v) {

		// Only TagView instances carry an InterestTag; clicks on any other view are ignored.
		if (v instanceof TagView) {
			InterestTag interestTag = ((TagView) v).getInterestTag();
			if (interestTag != null) {
				Intent searchIntent = new Intent();
				// The search screen receives the forumfeedtrend flag and the tag's display text as
				// queryKeyword.
				searchIntent.putExtra("forumfeedtrend", true);
				searchIntent.putExtra("queryKeyword", interestTag.getTagDisplay());
				searchIntent.setClass(itemView.getContext(), TKSearchContainerActivity.class);
				itemView.getContext().startActivity(searchIntent);
			}
		}

	}
}
