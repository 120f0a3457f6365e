/*
 * Passes a tap on the see-more card at the end of a trending row to the feed's card action
 * listener, choosing the action from the item's type.
 */
package com.syledor.tapatalkpro.directory.search;

import android.view.View;

import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.util.StringUtils;

final class SeeMoreClickListener implements View.OnClickListener{
    final SeeMoreViewHolder outerHolder;
    final SeeMoreItem seeMoreItem;
    final int position;

    SeeMoreClickListener(SeeMoreViewHolder holder, SeeMoreItem seeMoreItem, int position){
        this.outerHolder = holder;
        this.seeMoreItem = seeMoreItem;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Type 2 maps to the blog action, 1 to trending and 0 to Google trending; any other value
        // does nothing. position is the group row's adapter position as recorded in
        // TrendingCardState.
        int type = seeMoreItem.getType();
        if (type == 2){
            outerHolder.feedListener.onCardAction(CardActionName.TrendingCard_SeeMore_Blog, position);
        }else if (type == 1){
            outerHolder.feedListener.onCardAction(CardActionName.TrendingCard_SeeMore_Trending, position);
        }else if (type == 0){
            outerHolder.feedListener.onCardAction(CardActionName.TrendingCard_SeeMore_GoogleTrending, position);
        }
    }
}
