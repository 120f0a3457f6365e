/*
 * Wraps the loading view for placeholder rows; the view needs no binding.
 */
package com.syledor.tapatalkpro.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class LoadingViewHolder extends RecyclerView.ViewHolder {
    final IgnoreDiscussionAdapter adapter;

    LoadingViewHolder(IgnoreDiscussionAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
