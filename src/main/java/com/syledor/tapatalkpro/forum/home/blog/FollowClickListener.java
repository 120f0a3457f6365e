/*
 * Handles a tap on the follow button of the forum tip row. It calls setFollow(true) on the button,
 * asks ForumFollowHelper to toggle following with confirmation under lifecycle binding, reporting
 * to FollowSubscriber, and schedules FollowRemoveRunnable to remove the tip row. With a null forum
 * only the button changes.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.ForumFollowHelper;

final class FollowClickListener implements View.OnClickListener {
    final BlogListAdapter adapter;
    final TapatalkForum forum;

    FollowClickListener(BlogListAdapter adapter, TapatalkForum forum) {
        this.adapter = adapter;
        this.forum = forum;
    }

    @Override
    public void onClick(View view) {
        if (view instanceof FollowButton) {
            ((FollowButton) view).setFollow(true);
            if (forum != null) {
                ForumFollowHelper helper = new ForumFollowHelper(adapter.context);
                // Site type 3 is tracked with the "Blog" label and any other type with "Forum".
                helper.setTrackerInfo("ForumHome", forum.getSiteType() == 3 ? "Blog" : "Forum", null, 0);
                helper.toggleFollowWithConfirm(forum)
                        .compose(adapter.context.bindToLifecycle())
                        .subscribe(new FollowSubscriber(this));
                // The removal runs on the main thread 500 ms later, whatever the follow result is.
                new Handler(Looper.getMainLooper()).postDelayed(new FollowRemoveRunnable(this), 500);
            }
        }
    }
}
