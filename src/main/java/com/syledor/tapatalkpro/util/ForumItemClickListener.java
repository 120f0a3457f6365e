/*
 * Forwards a click on a forum row to its view holder's onItemClick, which subclasses implement.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;

final class ForumItemClickListener implements View.OnClickListener {
    final ForumViewHolder holder;

    ForumItemClickListener(ForumViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        this.holder.onItemClick();
    }
}
