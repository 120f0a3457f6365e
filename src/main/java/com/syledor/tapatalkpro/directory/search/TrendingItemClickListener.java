/*
 * Opens the topic or blog behind a tapped trending card and records analytics events: one general
 * event for every tap that has a position, and one more chosen by the adapter's action name. The
 * item is looked up in the adapter's list when the tap happens, so a listener attached once at
 * creation stays valid as holders are recycled.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.util.TapatalkTracker;

final class TrendingItemClickListener implements View.OnClickListener{
    final TrendingAdapter outerAdapter;
    final RecyclerView.ViewHolder holder;
    TrendingItemClickListener(TrendingAdapter adapter, RecyclerView.ViewHolder holder){
        outerAdapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getAdapterPosition();
        // getAdapterPosition returns -1 (NO_POSITION) while the holder is being removed or before
        // layout; such taps are ignored.
        if (position >= 0) {
            Object bean = outerAdapter.items.get(position);
            TapatalkTracker.getInstance().trackEvent("explore_trending_card");
            ForumLoader forumLoader = new ForumLoader();
            // Items that are neither Topic nor BlogListItem open nothing but are still tracked.
            if (bean instanceof Topic) {
                Topic topic = (Topic) bean;
                // The adapter's context is cast to Activity, so the adapter must be built with an
                // activity context.
                TopicOpener.openTopic((Activity) outerAdapter.context, topic, "account", "feed", 1);
            } else if (bean instanceof BlogListItem) {
                BlogListItem blogListItem = (BlogListItem) bean;
                // A blog needs its forum, which is looked up by id with the application context;
                // the result is passed straight to openBlog.
                TapatalkForum tapatalkForum = forumLoader.getForumById(TapatalkApp.getInstance().getApplicationContext(), blogListItem.getTapatalkForumId());
                blogListItem.openBlog((Activity) outerAdapter.context, tapatalkForum, true);
            }
            // Action names not listed here record only the general event.
            if (outerAdapter.actionName == CardActionName.TrendingCard_Feed_Trending) {
                TapatalkTracker.getInstance().trackEvent("feed_click_trending_tapatalk");
            } else if (outerAdapter.actionName == CardActionName.TrendingCard_Feed_ForumTrending) {
                TapatalkTracker.getInstance().trackEvent("feed_click_forum_trending");
            } else if (outerAdapter.actionName == CardActionName.TrendingCard_HomeFeed_NewArticles) {
                TapatalkTracker.getInstance().trackEvent("forum_feed_click_trending_card");
            } else if (outerAdapter.actionName == CardActionName.TrendingCard_HomeFeed_TrendingToday) {
                TapatalkTracker.getInstance().trackEvent("forum_feed_click_trending_today");
            } else if (outerAdapter.actionName == CardActionName.TrendingCard_HomeSearch_NewArticles) {
                TapatalkTracker.getInstance().trackEvent("forum_explore_click_new_article");
            } else if (outerAdapter.actionName == CardActionName.TrendingCard_HomeSearch_TrendingToday) {
                TapatalkTracker.getInstance().trackEvent("forum_explore_click_trending_today");
            } else if (outerAdapter.actionName == CardActionName.TrendingCard_ExploreSearch_TrendingToday) {
                TapatalkTracker.getInstance().trackEvent("explore_click_trending_today");
            } else if (outerAdapter.actionName == CardActionName.TrendingCard_Feed_NewArticles) {
                TapatalkTracker.getInstance().trackEvent("feed_blogs_click");
            }
        }
    }
}
