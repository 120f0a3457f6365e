/*
 * Holds the views of a header row for MixedItemAdapter, which writes either a date or a text into
 * titleView.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class TitleViewHolder extends RecyclerView.ViewHolder {

    final MixedItemAdapter adapter;

    TtfTypeTextView titleView;
    /**
     * Top divider, which the adapter hides on date headers.
     */
    View dividerView;

    public TitleViewHolder(MixedItemAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = (TtfTypeTextView) view.findViewById(R.id.title_name);
        dividerView = view.findViewById(R.id.v_top_divider);
    }
}
