/*
 * Records whether any blog categories exist, which BlogListCallback uses to add the category row,
 * and then always loads page one of category 0 (all).
 */
package com.syledor.tapatalkpro.forum.home.blog;

import com.syledor.tapatalkpro.action.blog.CategoryListListener;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

final class CategoryListCallback
		implements CategoryListListener {
	final BlogListFragment2 fragment;

	CategoryListCallback(BlogListFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCategoriesLoaded(
			ArrayList<BlogListItem> items) {
		if (!StringUtils.isEmpty(items)) {
			fragment.blogItems = items;
			fragment.hasCategories = true;
		} else {
			// An empty answer keeps the previous blogItems and only clears the flag.
			fragment.hasCategories = false;
		}
		fragment.loadCategory(0);
	}
}
