/*
 * Dismisses the unfollow confirmation dialog and leaves the follow state as it is.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.content.DialogInterface;

final class CancelClickListener
		implements DialogInterface.OnClickListener {
	final BlogListFragment2 fragment;

	CancelClickListener(BlogListFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
