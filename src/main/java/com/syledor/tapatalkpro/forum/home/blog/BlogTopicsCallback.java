/*
 * Fills the blog home with related topics when a site-type-3 forum has no blogs. It ends the
 * loading state that BlogListCallback left running, clears the list and re-adds the extra items.
 * It then shows either the empty view or a single recommend_forums topic row, with the forums
 * handed to the adapter.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import com.syledor.tapatalkpro.action.RelatedTopicsListener;
import com.syledor.tapatalkpro.bean.ForumListBean;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.util.StringUtils;

final class BlogTopicsCallback
		implements RelatedTopicsListener {
	final BlogListFragment2 fragment;

	BlogTopicsCallback(BlogListFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onTopicsLoaded(ForumListBean result) {
		fragment.isLoading = false;
		fragment.swipeRefreshLayout.setRefreshing(false);
		fragment.adapter.removeLoadingFooter();
		fragment.adapter.removeFullScreenLoading();
		fragment.adapter.getDataList().clear();
		fragment.adapter.addExtraItems();
		if (result == null || StringUtils.isEmpty(result.getForums())) {
			// The empty view is skipped when the extra items include a sign-in card.
			if (!fragment.adapter.getDataList()
					.contains("view_type_sign_in_card")) {
				fragment.adapter.showEmptyView("page_blog_tag");
			}
		} else {
			Topic topic = new Topic();
			topic.setFeedType("recommend_forums");
			fragment.adapter.getDataList().add(topic);
			fragment.adapter.setForums(result.getForums());
		}

		fragment.adapter.notifyDataSetChanged();
	}
}
