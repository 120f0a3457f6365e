/*
 * When the dialog is confirmed, removes the forum through the fragment's forumHelper, sends a
 * follow-state update set to false, and invalidates the options menu so onCreateOptionsMenu reads
 * the follow state again.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.action.ForumFeedAction;

final class UnfollowClickListener
		implements DialogInterface.OnClickListener {
	final BlogListFragment2 fragment;

	UnfollowClickListener(BlogListFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.forumHelper.removeFollowedForum(fragment.activity, fragment.forumStatus.tapatalkForum);

		final ForumFeedAction followHelper = new ForumFeedAction(fragment.activity);
		followHelper.updateFollowState(fragment.forumStatus.tapatalkForum, false, null);

		fragment.activity.invalidateOptionsMenu();
	}
}
