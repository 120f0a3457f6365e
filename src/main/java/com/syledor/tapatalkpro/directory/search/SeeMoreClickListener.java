package com.syledor.tapatalkpro.directory.search;

import android.view.View;

import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.util.StringUtils;

/**
 * Maps the see-more type to its action: 2 is blog, 1 is trending, 0 is Google trending.
 */
final class SeeMoreClickListener implements View.OnClickListener{
    final SeeMoreViewHolder outerHolder;
    final SeeMoreItem seeMoreItem;
    final int position;

    SeeMoreClickListener(SeeMoreViewHolder holder, SeeMoreItem seeMoreItem, int position){
        this.outerHolder = holder;
        this.seeMoreItem = seeMoreItem;
        // The row's index in the outer list, not this card's index.
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        int type = seeMoreItem.getType();
        if (type == 2){
            StringUtils.dispatchCardAction(outerHolder.feedListener, position, CardActionName.TrendingCard_SeeMore_Blog);
        }else if (type == 1){
            StringUtils.dispatchCardAction(outerHolder.feedListener, position, CardActionName.TrendingCard_SeeMore_Trending);
        }else if (type == 0){
            StringUtils.dispatchCardAction(outerHolder.feedListener, position, CardActionName.TrendingCard_SeeMore_GoogleTrending);
        }
    }
}
