/*
 * Holds one feed row that contains a horizontally paged list of trending cards, filled through a
 * TrendingAdapter that is created on the first load and refilled in place after that. Callers set
 * the subtitle and keyword before loadItems, which copies them into a new TrendingCardState
 * together with the theme flag and this row's adapter position. For the search-page action names
 * the header (title, divider and more-action icon) is hidden. Otherwise the icon is wired to
 * TrendingMoreClickListener, which, like the see-more card, reports through the feed's
 * CardActionListener.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.directory.feed.CardActionListener;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public final class TrendingGroupViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView itemsList;
    private TextView titleView;
    private RoundedImageView iconImage;
    private ImageView trendingPointIcon;
    private ImageView trendingIcon;
    private ImageView moreActionIcon;
    private View divider;

    private String subtitle;
    private String keyword;

    private int iconRes;

    Context context;
    private boolean nightMode;
    CardActionName actionName;
    CardActionListener feedListener;

    private TrendingAdapter trendingAdapter;

    public TrendingGroupViewHolder(Activity activity, View itemView, CardActionName actionName, CardActionListener feedListener) {
        super(itemView);
        context = itemView.getContext();
        this.actionName = actionName;
        this.feedListener = feedListener;
        itemsList = (RecyclerView) itemView.findViewById(R.id.google_trending_group_recyclerview);
        titleView = (TextView) itemView.findViewById(R.id.google_trending_group_title);
        iconImage = (RoundedImageView) itemView.findViewById(R.id.google_trending_group_forumicon);
        trendingPointIcon = (ImageView) itemView.findViewById(R.id.google_trending_group_trendingpoint);
        trendingIcon = (ImageView) itemView.findViewById(R.id.google_trending_group_trendingicon);
        moreActionIcon = (ImageView) itemView.findViewById(R.id.google_trending_group_moreaction_icon);
        divider = itemView.findViewById(R.id.google_trending_group_divider);
        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        itemsList.setLayoutManager(itemLayoutManager);
        this.itemsList.setLayoutManager(itemLayoutManager);
        // PagerSnapHelper makes a fling stop with a single card snapped into place.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(itemsList);
        itemsList.setOnFlingListener(snapHelper);
        // With nested scrolling off, scrolls inside the row are not dispatched to a
        // nested-scrolling parent; fixed size skips relayout when the adapter contents change.
        itemsList.setNestedScrollingEnabled(false);
        itemsList.setHasFixedSize(true);

        // The decoration reads this holder's context to resolve its dimension values.
        itemsList.addItemDecoration(new TrendingSpacingDecoration(this));

        // nightMode takes the value of ThemeSettings.isLightTheme and is passed on as the card
        // state's dark-mode flag; the card holders use their first colour variant when it is true.
        nightMode = ThemeSettings.isLightTheme(activity);
        iconRes = nightMode? R.drawable.forum_defaulticon : R.drawable.forum_defaulticon_dark;
        // In these three search contexts the header is hidden and no more-action listener is
        // attached.
        if (CardActionName.TrendingCard_ExploreSearch_TrendingToday == actionName ||
                CardActionName.TrendingCard_HomeSearch_NewArticles == actionName ||
                CardActionName.TrendingCard_HomeSearch_TrendingToday == actionName){
            moreActionIcon.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            moreActionIcon.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            moreActionIcon.setOnClickListener(new TrendingMoreClickListener(this));
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * seeMoreType 2 gives an articles see-more card and 1 a trending one; any other value gives a
     * Google trending one of type 0. All of them use the current subtitle.
     */
    public void loadItems(ArrayList data, int seeMoreType) {
        SeeMoreItem seeMoreItem;
        if (seeMoreType == 2) {
            seeMoreItem = new SeeMoreItem(2, subtitle, context.getString(R.string.see_more_articles));
        } else if (seeMoreType == 1) {
            seeMoreItem = new SeeMoreItem(1, subtitle, context.getString(R.string.see_more_trending));
        } else {//Google trending
            seeMoreItem = new SeeMoreItem(0, subtitle, context.getString(R.string.see_more_trending));
        }
        TrendingCardState cardState = new TrendingCardState();
        cardState.setSubtitle(subtitle);
        cardState.setTitle(keyword);
        cardState.setDarkMode(nightMode);
        // The position is captured now, so see-more clicks report the row's position as of this
        // load.
        cardState.setPosition(getAdapterPosition());
        // The first load creates and attaches the adapter even for an empty list, giving a row
        // with only the see-more card; later loads reuse it.
        if (trendingAdapter == null) {
            trendingAdapter = new TrendingAdapter(context, cardState, data, seeMoreItem, actionName, feedListener);
            itemsList.setAdapter(trendingAdapter);
        } else {
            // On a later load, an empty or null list leaves the previous cards and state in place.
            // Otherwise the same ten-item cap as the adapter constructor applies: 12 items give 10
            // cards plus the see-more card.
            if (data != null && data.size() > 0) {
                // Swapping the state means later binds pick up the new title, subtitle, theme flag
                // and position.
                trendingAdapter.cardState = cardState;
                trendingAdapter.items.clear();
                if (data.size() <= 10) {
                    trendingAdapter.items.addAll(data);
                } else {
                    for (int i = 0; i < 10; i++) {
                        trendingAdapter.items.add(data.get(i));
                    }
                }
                trendingAdapter.items.add(seeMoreItem);
                trendingAdapter.notifyDataSetChanged();
            }
        }
    }

    public void loadItemsWithTitle(ArrayList data, int seeMoreType, String title) {
        loadItems(data, seeMoreType);
        // The title is set after loading; it shows only when the header is visible for this action
        // name.
        titleView.setText(title);
    }

    /**
     * Call this before loadItems for the new subtitle to reach the see-more item and the card
     * state.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
