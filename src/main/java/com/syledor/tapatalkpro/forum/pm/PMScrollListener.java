package com.syledor.tapatalkpro.forum.pm;

import android.support.v7.widget.RecyclerView;

final class PMScrollListener extends RecyclerView.OnScrollListener {
    final PMListFragment fragment;

    PMScrollListener(PMListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Loads only while scrolling down with more pages and no request pending. loading is set
        // before the request, so later events skip.
        if (dy > 0 && !fragment.loading && fragment.hasMore) {
            int lastVisibleItem = fragment.layoutManager.findFirstVisibleItemPosition();
            // The first visible position plus the visible rows reaching the item count means the
            // end is shown, e.g. 15 + 5 >= 20.
            if (lastVisibleItem + fragment.layoutManager.getChildCount() >= fragment.layoutManager.getItemCount()) {
                fragment.loading = true;
                fragment.adapter.showLoadMore();
                fragment.loadMessages();
            }
        }
    }
}
