package com.syledor.tapatalkpro.directory.feed;

import android.view.View;

import com.syledor.tapatalkpro.view.TopicCardHolder;

/**
 * A discussion card (layout discussioncard_layout) that shows a blog article; it has the views of
 * a topic card, which BlogCardBinder fills.
 */
public class BlogCardHolder extends TopicCardHolder {
    public BlogCardHolder(View itemView) {
        super(itemView);
    }
}
