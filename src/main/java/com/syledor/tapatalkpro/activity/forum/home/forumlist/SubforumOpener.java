/*
 * Starts SubForumActivity for a subforum. It passes the forum id and the forum's tapatalkForum
 * along when the status has them.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import android.app.Activity;
import android.content.Intent;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;

/** Opens a subforum of the forum in SubForumActivity. */
public class SubforumOpener {
    private final Activity activity;
    private final ForumStatus forumStatus;

    public SubforumOpener(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public void open(Subforum subforum) {
        // A null subforum or activity makes this do nothing.
        if (subforum == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SubForumActivity.class);
        intent.putExtra("subforum", subforum);
        // Without a status, only the subforum extra is sent.
        if (forumStatus != null) {
            intent.putExtra("tapatalk_forum_id", forumStatus.getId());
            if (forumStatus.tapatalkForum != null) {
                intent.putExtra("tapatalkforum", forumStatus.tapatalkForum);
            }
        }
        activity.startActivity(intent);
    }
}
