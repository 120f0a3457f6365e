package com.syledor.tapatalkpro.action.blog;

import com.syledor.tapatalkpro.bean.BlogListItem;

import java.util.ArrayList;

/**
 * The blog categories of a forum, each as a BlogListItem with isCatagory set (empty when none).
 */
public interface CategoryListListener {
    void onCategoriesLoaded(ArrayList<BlogListItem> categories);
}
