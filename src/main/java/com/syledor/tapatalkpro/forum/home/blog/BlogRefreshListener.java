/*
 * Passes a swipe-to-refresh gesture to the fragment's refresh() only while no load is running.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.support.v4.widget.SwipeRefreshLayout;

final class BlogRefreshListener
		implements SwipeRefreshLayout.OnRefreshListener {
	final BlogListFragment2 fragment;

	BlogRefreshListener(BlogListFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onRefresh() {
		if (!fragment.isLoading) {
			fragment.refresh();
		}
	}
}
