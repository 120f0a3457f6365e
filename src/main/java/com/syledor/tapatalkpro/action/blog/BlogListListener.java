package com.syledor.tapatalkpro.action.blog;

import com.syledor.tapatalkpro.bean.BlogListItem;

import java.util.ArrayList;

/**
 * One page of a forum's blogs (empty when there are no more or the request failed).
 */
public interface BlogListListener {
    void onBlogsLoaded(ArrayList<BlogListItem> items);
}
