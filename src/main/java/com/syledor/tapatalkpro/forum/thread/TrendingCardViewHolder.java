/*
 * Shows one trending topic card. The constructor takes colours from the group, and bind fills in
 * the author's name, the title, an avatar, a preview image and the forum name. Tapping the card
 * wraps the adapter position onto the group's topic list the same way TrendingAdapter does. It
 * then logs two tracker events and opens the topic.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.roundedimageview.RoundedImageView;

final class TrendingCardViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Source of shared state: the card colour, the theme flag, the image size, the default images
	 * and the topics list.
	 */
	final TrendingGroupViewHolder group;
	private TextView forumName;
	private ImageView image;
	private TextView title;
	private TextView tag;
	private ImageView trendingIcon;
	private RoundedImageView forumIcon;

	TrendingCardViewHolder(TrendingGroupViewHolder group, final View itemView) {
		super(itemView);

		this.group = group;
		((CardView)itemView).setCardBackgroundColor(group.cardColor);
		forumIcon = (RoundedImageView) itemView.findViewById(R.id.forum_icon);
		forumIcon.setOval(true);
		forumName = (TextView) itemView.findViewById(R.id.forum_name);
		image = (ImageView) itemView.findViewById(R.id.image);
		title = (TextView) itemView.findViewById(R.id.title);
		tag = (TextView)itemView.findViewById(R.id.tag);
		trendingIcon = (ImageView)itemView.findViewById(R.id.trending_icon);

		if (group.lightTheme) {
			forumName.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_black));
			title.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_black));
		} else {
			forumName.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_white));
			title.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_white));
		}

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = getAdapterPosition();
				// -1 is RecyclerView.NO_POSITION, reported while the holder is unbound or being
				// removed; such clicks are ignored.
				if (position == -1) {
					return;
				}
				TapatalkTracker.getInstance().trackEvent("explore_trending_card");
				// Same wrapping as the adapter: position 12 with 5 topics opens topic 2.
				Topic topic = TrendingCardViewHolder.this.group.topics.get(StringUtils.isEmptyList(TrendingCardViewHolder.this.group.topics) ? 0 : position % TrendingCardViewHolder.this.group.topics.size());
				TapatalkTracker.getInstance().trackEvent("click_related_thread");
				// The card's context must be an Activity for this cast to work.
				TopicOpener.openTopic((Activity) itemView.getContext(), topic, "recommend", "feed", 1);
			}
		});

		// The tag's start margin is zeroed only when its layout params support margins.
		if (tag.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams)tag.getLayoutParams()).setMarginStart(0);
		}
	}

	public final void bind(Topic topic) {

		// The view held in forumName shows the topic's display username; the forum name goes to
		// tag below.
		forumName.setText(topic.getDisplayUsername());
		title.setText(topic.getTitle());
		ImageUtil.loadUserAvatar(group.imageSize, topic.getAuthorId(), topic.getIconUrl(), forumIcon, group.defaultIconRes);
		// The preview's origin URL is used when a preview exists with a non-empty URL; otherwise
		// the topic image URL is used.
		String imageUrl = (topic.getPreview() != null && StringUtils.isNotEmpty(topic.getPreview().getOriginUrl())) ? topic.getPreview().getOriginUrl() : topic.getTopicImgUrl();
		ImageUtil.loadAvatarWithPlaceholder(group.imageSize, imageUrl, image, group.defaultImageRes);
		// The trending icon is hidden on every bind.
		trendingIcon.setVisibility(View.GONE);
		tag.setText(topic.getForumName());
	}
}
