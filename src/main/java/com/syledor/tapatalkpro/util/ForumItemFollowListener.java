/*
 * Handles the follow button on a forum row: marks the button followed, toggles the forum through a
 * new helper tagged with a home screen tracker source, then asks the holder to react after a
 * delay.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.syledor.tapatalkpro.bean.TapatalkForum;

final class ForumItemFollowListener implements View.OnClickListener {
    final ForumViewHolder holder;
    final TapatalkForum forum;

    ForumItemFollowListener(ForumViewHolder holder, TapatalkForum forum) {
        this.holder = holder;
        this.forum = forum;
    }

    @Override
    public final void onClick(View v) {
        this.holder.followButton.setFollow(true);
        if (this.forum != null) {
            ForumFollowHelper helper = new ForumFollowHelper((Activity)this.holder.context);
            // The tracker action follows site type: 3 gives Blog, any other Forum.
            helper.setTrackerInfo("ForumHome", this.forum.getSiteType() == 3 ? "Blog" : "Forum", (String)null, 0);
            helper.toggleFollow(this.forum);
        }

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The callback runs on the main looper 500 ms later, whatever thread delivered the click.
        mainHandler.postDelayed(new DelayedRefreshRunnable(this), 500L);
    }
}
