/*
 * Holds a row inflated for the adapter's loading view type; it keeps only its adapter and looks up
 * no child views.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class LoadingViewHolder
        extends RecyclerView.ViewHolder {
    final SearchUserAdapter adapter;

    public LoadingViewHolder(SearchUserAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
    }
}
