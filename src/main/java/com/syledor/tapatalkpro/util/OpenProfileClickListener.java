/*
 * Opens a forum user's profile when a quote's user name is clicked, using the forum id from the
 * ForumStatus and the user id and name captured at construction.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.view.View;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;

final class OpenProfileClickListener implements View.OnClickListener {
    final Activity activity;
    final ForumStatus forumStatus;
    final String userIdStrF;
    final String userNameStr;

    OpenProfileClickListener(Activity activity, ForumStatus forumStatus, String str, String str2) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        this.userIdStrF = str;
        this.userNameStr = str2;
    }

    @Override
    public final void onClick(View view) {
        OpenForumProfileBuilder builder = new OpenForumProfileBuilder(this.activity, this.forumStatus.tapatalkForum.getId());
        // str is the user id and str2 the user name; both are set on the builder, along with the
        // false profile flag, before open() is called.
        builder.setUserId(this.userIdStrF).setUserName(this.userNameStr).setTapatalkProfile(false);
        builder.open();
    }
}
