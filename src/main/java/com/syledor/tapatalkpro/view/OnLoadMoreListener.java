package com.syledor.tapatalkpro.view;

/**
 * Told on every scroll of a list with the positions the list reports; the listener decides when
 * the end is near and a further page should load.
 */
public interface OnLoadMoreListener {

    void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
