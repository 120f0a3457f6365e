/*
 * Holder for AttachmentAdapter's loading row at the end of the list; it keeps no views because
 * nothing is bound into that row.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    final AttachmentAdapter adapter;

    public LoadMoreViewHolder(AttachmentAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
    }
}
