/*
 * Holds the title TextView of an ignore-discussion row, looked up once by R.id.text so
 * onBindViewHolder can set its text and click handler without searching the view again.
 */
package com.syledor.tapatalkpro.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    final IgnoreDiscussionAdapter adapter;

    public ItemViewHolder(IgnoreDiscussionAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        titleView = (TextView) itemView.findViewById(R.id.text);
    }
}
