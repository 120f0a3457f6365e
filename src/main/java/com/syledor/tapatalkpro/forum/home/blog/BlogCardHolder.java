/*
 * Holds the title, author, avatar, date and reply-count views of one blog card, plus the adapter
 * passed in; only the two-argument constructor is reachable outside the class.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.widget.TextView;

import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tools.roundedimageview.RoundedImageView;

final class BlogCardHolder {
    final BlogListAdapter adapter;
    TtfTypeTextView titleView,authorView;
    RoundedImageView avatar;
    TextView dateView, replyCountView;

    private BlogCardHolder(BlogListAdapter adapter){
        this.adapter = adapter;
    }

    BlogCardHolder(BlogListAdapter adapter, byte unused){
        this(adapter);
    }
}
