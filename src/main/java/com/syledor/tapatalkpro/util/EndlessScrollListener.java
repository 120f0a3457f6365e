/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager that asks the subclass for the
 * next page once the list reaches its end. loadEnabled latches after each request and re-arms only
 * when the item count grows past the count recorded then; the page counter starts at 1, so the
 * first request is onLoadMore(2).
 */
package com.syledor.tapatalkpro.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	private int totalItemCount;

	private boolean loadEnabled = true;
	private int previousTotal = 0;
	// 当前已加载的页数
	private int currentPage = 1;
	private LinearLayoutManager layoutManager;
	private int lastVisiblePosition;
	public static String tag = EndlessScrollListener.class.getSimpleName();

	public abstract void onLoadMore(int page);

	public EndlessScrollListener(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// One past the last visible position: first visible 15 with 5 children on a 20-item list
		// gives 20, which meets the end check.
		lastVisiblePosition = layoutManager.findFirstVisibleItemPosition() + layoutManager.getChildCount();
		totalItemCount = layoutManager.getItemCount();
		if (!loadEnabled && totalItemCount > previousTotal) {
			loadEnabled = true;
		}
		// Fires once per page when a scroll callback reaches the end. The check against 0 skips
		// empty lists.
		if (loadEnabled && lastVisiblePosition >= totalItemCount && lastVisiblePosition != 0) {
			loadEnabled = false;
			previousTotal = totalItemCount;
			currentPage++;
			onLoadMore(currentPage);
		}

	}

}
