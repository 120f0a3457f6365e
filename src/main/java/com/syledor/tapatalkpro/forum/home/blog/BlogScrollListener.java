/*
 * Loads the next page when the list is scrolled to its end: it raises page, adds a loading footer
 * and calls loadCategory with the current category.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.support.v7.widget.RecyclerView;

final class BlogScrollListener
		extends RecyclerView.OnScrollListener {
	final BlogListFragment2 fragment;

	BlogScrollListener(BlogListFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView,
	                                       int newState) {
		super.onScrollStateChanged(recyclerView, newState);
	}

	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		int visibleItemCount =
				fragment.layoutManager.getChildCount();
		int totalItemCount = fragment.layoutManager.getItemCount();
		int firstVisibleItemPosition =
				fragment.layoutManager.findFirstVisibleItemPosition();
		boolean loadMore = false;
		// Index just past the last visible row. With 5 children from position 15 out of 20 items,
		// 15 + 5 = 20 >= 20 triggers loading.
		visibleItemCount += firstVisibleItemPosition;
		if (visibleItemCount != 0 && visibleItemCount >= totalItemCount) {
			loadMore = true;
		}
		// On page 1 nothing loads while the full-screen loading row is still in the list.
		if (fragment.page != 1
				|| fragment.adapter == null
				|| !fragment.adapter.getDataList().contains("full_screen_loading")) {
			if (loadMore
					&& !fragment.isLoading && fragment.hasMore) {
				fragment.isLoading = true;
				fragment.page++;
				fragment.adapter.addLoadingFooter();
				fragment.loadCategory(fragment.getCategoryId());
			}
		}
	}
}
