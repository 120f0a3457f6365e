/*
 * Supplies one horizontal row of trending cards: at most the first ten data items, which are
 * topics or blog entries, followed by one see-more item. View type 0 is a topic or blog card and
 * type 1 is the see-more card. Binding fills in text and icons directly, and starts the preview
 * load through loadPreview, whose result arrives later in TrendingImageListener.
 * TrendingGroupViewHolder may replace items and cardState directly and then notify, so these
 * fields are shared with it.
 */
package com.syledor.tapatalkpro.directory.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.directory.feed.CardActionListener;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import java.util.ArrayList;

final class TrendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A mixed list of Topic, BlogListItem and SeeMoreItem; both here and in
     * TrendingGroupViewHolder.loadItems the see-more item is added last.
     */
    ArrayList<Object> items;
    Context context;
    CardActionName actionName;
    /**
     * Shared by every holder this adapter creates; the group holder swaps it when it reloads the
     * row.
     */
    TrendingCardState cardState;
    private CardActionListener feedListener;

    TrendingAdapter(Context context, TrendingCardState cardState, ArrayList data, SeeMoreItem seeMoreitem,
                    CardActionName name, CardActionListener listener) {
        super();
        this.context = context;
        this.cardState = cardState;
        actionName = name;
        feedListener = listener;
        items = new ArrayList<>();
        // Caps the row at ten data items. For example, 25 items copy only indices 0 to 9, giving
        // 11 entries once the see-more item is added. data must be non-null because size() is
        // called on it.
        if(data.size()<=10) {
            items.addAll(data);
        }else{
            for(int i =0; i<10; i++){
                items.add(data.get(i));
            }
        }
        items.add(seeMoreitem);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position holding a SeeMoreItem gets type 1; every other object gets type 0 and a
        // trending card.
        return items.get(position) instanceof SeeMoreItem ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TrendingCardViewHolder) {
            TrendingCardViewHolder trendingCardViewHolder = (TrendingCardViewHolder) holder;
            Object bean = items.get(position);
            // The state is refreshed on every bind because holders are recycled, and the adapter's
            // cardState may have been replaced since this holder was created.
            trendingCardViewHolder.cardState = this.cardState;
            if (bean instanceof BlogListItem) {
                BlogListItem blogListItem = (BlogListItem) bean;
                trendingCardViewHolder.forumName.setText(blogListItem.getUserName());
                ThemeUtils.setTextThemeColor(trendingCardViewHolder.context, trendingCardViewHolder.forumName);
                ImageUtil.loadImageWithPlaceholder(trendingCardViewHolder.context, blogListItem.getAvatar(),
                        trendingCardViewHolder.forumIcon, trendingCardViewHolder.avatarDefault);
                trendingCardViewHolder.titleView.setText(blogListItem.getBlogTitle());
                trendingCardViewHolder.loadPreview(blogListItem.getPreviewImage());
            } else if (bean instanceof Topic) {
                Topic topic = (Topic) bean;
                // These action names show the topic's author and avatar, with the forum name as a
                // tag. Every other action shows the forum name and logo, with the keyword as a
                // tag.
                if (CardActionName.TrendingCard_Feed_ForumTrending == trendingCardViewHolder.actionName ||
                        CardActionName.TrendingCard_HomeFeed_TrendingToday == trendingCardViewHolder.actionName ||
                        CardActionName.TrendingCard_HomeFeed_NewArticles == trendingCardViewHolder.actionName ||
                        CardActionName.TrendingCard_HomeSearch_NewArticles == trendingCardViewHolder.actionName ||
                        CardActionName.TrendingCard_HomeSearch_TrendingToday == trendingCardViewHolder.actionName) {
                    trendingCardViewHolder.forumName.setText(topic.getAuthorName());
                    ThemeUtils.setTextThemeColor(trendingCardViewHolder.context, trendingCardViewHolder.forumName);
                    ImageUtil.loadImageWithPlaceholder(trendingCardViewHolder.context, topic.getIconUrl(),
                            trendingCardViewHolder.forumIcon, trendingCardViewHolder.avatarDefault);
                    if (StringUtils.isNotEmpty(topic.getForumName())) {
                        trendingCardViewHolder.tagView.setVisibility(View.VISIBLE);
                        trendingCardViewHolder.tagView.setText(topic.getForumName());
                    } else {
                        // With no forum name, both the tag and the trending icon are hidden.
                        trendingCardViewHolder.trendingIcon.setVisibility(View.GONE);
                        trendingCardViewHolder.tagView.setVisibility(View.GONE);
                    }
                } else {
                    trendingCardViewHolder.forumName.setText(topic.getTapatalkForumName());
                    ImageUtil.loadImageWithPlaceholder(trendingCardViewHolder.context, topic.getForumLogoUrl(),
                            trendingCardViewHolder.forumIcon, trendingCardViewHolder.forumIconDefault);
                    if (StringUtils.isNotEmpty(topic.getKeyword())) {
                        trendingCardViewHolder.trendingIcon.setVisibility(View.VISIBLE);
                        trendingCardViewHolder.tagView.setVisibility(View.VISIBLE);
                        trendingCardViewHolder.tagView.setText(topic.getKeyword());
                        ImageUtil.loadImage(trendingCardViewHolder.trendingIcon.getContext(), "drawable://" + trendingCardViewHolder.trendingIconRes, trendingCardViewHolder.trendingIcon);
                    } else {
                        trendingCardViewHolder.trendingIcon.setVisibility(View.GONE);
                        trendingCardViewHolder.tagView.setVisibility(View.GONE);
                    }
                }
                trendingCardViewHolder.titleView.setText(topic.getTitle());
                String imageUrl;
                // Uses the preview's origin URL first, and falls back to the topic image URL when
                // the preview is null or its origin URL is empty.
                if (topic.getPreview() != null && StringUtils.isNotEmpty(topic.getPreview().getOriginUrl())) {
                    imageUrl = topic.getPreview().getOriginUrl();
                } else {
                    imageUrl = topic.getTopicImgUrl();
                }
                trendingCardViewHolder.loadPreview(imageUrl);
            }
        }else if(holder instanceof SeeMoreViewHolder && items.get(position) instanceof SeeMoreItem){
            SeeMoreItem item = (SeeMoreItem)items.get(position);
            SeeMoreViewHolder seeMoreHolder = (SeeMoreViewHolder)holder;
            // The see-more item's subtitle is passed as the image source, with the Google trending
            // drawable as the placeholder.
            ImageUtil.loadImageWithPlaceholder(seeMoreHolder.context, item.getSubtitle(), seeMoreHolder.cardImage, R.drawable.see_more_google_trending);
            seeMoreHolder.seeMoreText.setText(item.getTitle());
            // A new listener is set on every bind so that a click reports the item now bound here
            // and the group position from the current cardState.
            seeMoreHolder.itemView.setOnClickListener(new SeeMoreClickListener(seeMoreHolder, item, cardState.getPosition()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Type 0 cards get their click listener once, at creation; it reads getAdapterPosition
        // when clicked, so it stays correct after recycling. See-more cards get theirs during
        // binding instead.
        if (viewType == 0) {
            /**
             * Used to init Trending Card or Article Card,
             * they has same layout.
             */
            View trendingCardView = LayoutInflater.from(context).inflate(R.layout.layout_trending_card, parent, false);
            holder = new TrendingCardViewHolder(trendingCardView, cardState, actionName);
            holder.itemView.setOnClickListener(new TrendingItemClickListener(this, holder));
        } else {
            View seeMoreCardView = LayoutInflater.from(context).inflate(R.layout.layout_seemore_intrending, parent, false);
            holder = new SeeMoreViewHolder(seeMoreCardView, cardState, feedListener);
        }
        return holder;
    }
}
