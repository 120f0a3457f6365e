package com.syledor.tapatalkpro.action;

import com.syledor.tapatalkpro.bean.BlogListItem;

import java.util.List;

/**
 * Blogs related to the one being read (empty when none or the request failed).
 */
public interface BlogItemsCallback {
    void onItemsLoaded(List<BlogListItem> items);
}
