/*
 * Positive button handler for the toggleFollowWithConfirm dialog: dismisses it, broadcasts the
 * forum as unfollowed, unfollows the helper's current forum, then emits true and completes.
 */
package com.syledor.tapatalkpro.util;

import android.content.DialogInterface;

import rx.Subscriber;

final class UnfollowForumConfirmListener implements DialogInterface.OnClickListener {
    final UnfollowForumSubscribe outer;
    final Subscriber subscriber;

    UnfollowForumConfirmListener(UnfollowForumSubscribe outer, Subscriber subscriber) {
        this.outer = outer;
        this.subscriber = subscriber;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The broadcast uses the forum held by the dialog source, while unfollow() acts on the
        // helper's currentForum.
        this.outer.helper.updateFollowState(String.valueOf(this.outer.forum.getId()), false);
        this.outer.helper.unfollow();
        this.subscriber.onNext(true);
        this.subscriber.onCompleted();
    }
}
