/*
 * Opens the forum shown in the follow tip row when the row is tapped, passing
 * FLAG_ACTIVITY_CLEAR_TOP and 1201 to openTapatalkForum.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.content.Intent;
import android.view.View;

import com.syledor.tapatalkpro.bean.TapatalkForum;

final class OpenForumClickListener implements View.OnClickListener {
    final BlogListAdapter adapter;
    final TapatalkForum forum;

    OpenForumClickListener(BlogListAdapter adapter, TapatalkForum forum) {
        this.adapter = adapter;
        this.forum = forum;
    }

    @Override
    public void onClick(View v) {
        forum.openTapatalkForum(adapter.context, Intent.FLAG_ACTIVITY_CLEAR_TOP, 1201);
    }
}
