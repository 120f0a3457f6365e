/*
 * Holder for MixedItemAdapter's loading row and its no-data row; nothing is bound into either.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class LoadingViewHolder extends RecyclerView.ViewHolder {

    final MixedItemAdapter adapter;

    public LoadingViewHolder(MixedItemAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
    }
}
