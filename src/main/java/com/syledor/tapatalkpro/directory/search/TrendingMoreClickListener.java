/*
 * Reports a tap on a trending group's more-action icon to the feed listener, using the group's
 * action name and its adapter position at the moment of the tap.
 */
package com.syledor.tapatalkpro.directory.search;

import android.view.View;

import com.syledor.tapatalkpro.util.StringUtils;

final class TrendingMoreClickListener implements View.OnClickListener{
    final TrendingGroupViewHolder outerHolder;
    TrendingMoreClickListener(TrendingGroupViewHolder holder) {
        outerHolder = holder;
    }

    @Override
    public void onClick(View view) {
        outerHolder.feedListener.onCardAction(outerHolder.actionName, outerHolder.getAdapterPosition());
    }
}
