package com.syledor.tapatalkpro.directory.feed;

/**
 * What was done on a feed card, and on which kind of card row.
 */
public enum CardActionName {
    TrendingCard_SeeMore_Blog,
    TrendingCard_SeeMore_Trending,
    TrendingCard_SeeMore_GoogleTrending,
    TrendingCard_Feed_Trending,
    TrendingCard_Feed_ForumTrending,
    TrendingCard_Feed_NewArticles,
    TrendingCard_HomeFeed_NewArticles,
    TrendingCard_HomeFeed_TrendingToday,
    TrendingCard_HomeSearch_NewArticles,
    TrendingCard_HomeSearch_TrendingToday,
    TrendingCard_ExploreSearch_TrendingToday,
    FeedRecommendCategoryCard_ItemClickAction
}
