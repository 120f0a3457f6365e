/*
 * Holds the avatar, panel, divider and label views of one blog row, together with the adapter
 * given to its package-visible constructor.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.view.View;
import android.widget.TextView;

import com.syledor.tools.roundedimageview.RoundedImageView;

final class BlogRowHolder {
    final BlogListAdapter adapter;
    RoundedImageView avatar;
    View panelView, dividerView;
    TextView  labelView;

    private BlogRowHolder(BlogListAdapter adapter){
        this.adapter = adapter;
    }

    BlogRowHolder(BlogListAdapter adapter, byte unused){
        this(adapter);
    }
}
