/*
 * Tells the swipe layout whether the blog list can still scroll up, so a pull only refreshes from
 * the top. An empty adapter counts as being at the top.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.support.v4.view.ViewCompat;

import com.syledor.tapatalkpro.ui.HideableToolbar.CanChildScrollUpCallback;

final class BlogScrollChecker
		implements CanChildScrollUpCallback {
	final BlogListFragment2 fragment;

	BlogScrollChecker(BlogListFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean canScrollUp() {
		if (fragment.adapter.getItemCount() == 0) {
			return false;
		}
		return ViewCompat.canScrollVertically(fragment.recyclerView, -1);
	}
}
