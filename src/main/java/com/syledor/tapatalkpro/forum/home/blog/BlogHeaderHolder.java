/*
 * Holds a blog list header's title, author and date views and its container layout, along with the
 * adapter passed to its package-visible constructor.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.view.TtfTypeTextView;

final class BlogHeaderHolder {
    final BlogListAdapter adapter;
    public TtfTypeTextView titleView;
    TextView authorView,dateView;
    public LinearLayout container;

    private BlogHeaderHolder(BlogListAdapter adapter){
        this.adapter = adapter;
    }

    BlogHeaderHolder(BlogListAdapter adapter, byte unused){
        this(adapter);
    }
}
