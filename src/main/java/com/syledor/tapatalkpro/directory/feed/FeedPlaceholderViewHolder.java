package com.syledor.tapatalkpro.directory.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * A row a feed adapter shows for its own markers: a loading spinner (full screen or as the list's
 * footer), the "no permission" and "nothing here" texts, or an empty row for what it can't show.
 */
public class FeedPlaceholderViewHolder extends RecyclerView.ViewHolder {
    /** The text of a message row, null for the others. */
    final TextView messageView;

    public FeedPlaceholderViewHolder(View itemView) {
        this(itemView, null);
    }

    FeedPlaceholderViewHolder(View itemView, TextView messageView) {
        super(itemView);
        this.messageView = messageView;
    }
}
