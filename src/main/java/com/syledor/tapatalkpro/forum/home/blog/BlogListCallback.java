/*
 * Applies the result of a blog-page request started by the fragment's loadCategory to the
 * fragment's adapter and paging fields. On a site-type-3 forum with an empty first page it hands
 * off to a related-topics request, and BlogTopicsCallback fills the list instead. Otherwise it
 * removes the loading rows, resets or appends the list, caches page one under blogListUrl, and
 * clears the refresh spinner and the loading flag.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import com.syledor.tapatalkpro.action.RelatedTopicsAction;
import com.syledor.tapatalkpro.action.blog.BlogListListener;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

final class BlogListCallback
		implements BlogListListener {
	final BlogListFragment2 fragment;

	BlogListCallback(BlogListFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onBlogsLoaded(ArrayList<BlogListItem> items) {
		// Only the first page of a site-type-3 forum falls back this way, and isLoading stays true
		// until BlogTopicsCallback clears it.
		if (fragment.forumStatus.tapatalkForum.getSiteType() == 3
				&& StringUtils.isEmpty(items)
				&& fragment.page == 1) {
			new RelatedTopicsAction(fragment.activity)
					.load(fragment.forumStatus.getId(), 0, 0L, new BlogTopicsCallback(fragment));
		} else {
			fragment.adapter.removeLoadingFooter();
			fragment.adapter.removeFullScreenLoading();
			List<Object> dataItems = new ArrayList<>();
			if (StringUtils.isEmpty(items)) {
				if (fragment.page == 1) {
					fragment.adapter.addExtraItems();
					if (!fragment.adapter.getDataList().contains(
							"view_type_sign_in_card")) {
						fragment.adapter.showEmptyView("page_blog_tag");
					}
				} else {
					// An empty later page marks the end: hasMore stops BlogScrollListener from
					// asking again, and page steps back to the last page that had data.
					fragment.hasMore = false;
					fragment.page--;
				}
			} else {
				if (fragment.page == 1) {
					fragment.adapter.clearData();
				}
				dataItems.addAll(items);
				fragment.adapter.addData(dataItems);
				if (fragment.page == 1) {
					// Only page one is cached, so showCachedBlogs has something to draw on the
					// next visit.
					CacheManager.getInstance(fragment.activity)
							.put(fragment.blogListUrl, items);
					if (fragment.hasCategories) {
						if (!fragment.adapter.getDataList()
								.contains("tag_view_type_category")) {
							fragment.adapter.getDataList().add(0, "tag_view_type_category");
							fragment.adapter.notifyDataSetChanged();
						}
					}
					fragment.adapter.addExtraItems();
				}
				fragment.hasMore = true;
				fragment.adapter.notifyDataSetChanged();
			}
			// Arms refresh() and the category-change path in onEvent, both of which do nothing
			// while pendingRefresh is false.
			fragment.pendingRefresh = true;
			if (fragment.swipeRefreshLayout != null) {
				fragment.swipeRefreshLayout.setRefreshing(false);
			}
			fragment.adapter.notifyDataSetChanged();
			fragment.isLoading = false;
		}
	}
}
