/*
 * Opens the public profile of a user listed as liking the blog, passing that user's auid as a
 * string and null as the other argument.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.view.View;

import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.bean.UserBean;

final class LikeUserClickListener implements View.OnClickListener {
    final BlogListAdapter adapter;
    final UserBean user;

    LikeUserClickListener(BlogListAdapter adapter, UserBean user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        PublicProfilesActivity.start(adapter.context, user.getAuid() + "",
                null);
    }
}
