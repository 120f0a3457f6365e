/*
 * Positive button handler for the followForum unfollow dialog: dismisses it, unfollows the
 * helper's current forum, then emits true and completes.
 */
package com.syledor.tapatalkpro.util;

import android.content.DialogInterface;

import rx.Subscriber;

final class UnfollowConfirmListener implements DialogInterface.OnClickListener {
    final UnfollowConfirmSubscribe outer;
    final Subscriber subscriber;

    UnfollowConfirmListener(UnfollowConfirmSubscribe outer, Subscriber subscriber) {
        this.outer = outer;
        this.subscriber = subscriber;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // On this path isFollowed is false, so this call logs nothing.
        this.outer.helper.trackFollowEvent();
        this.outer.helper.unfollow();
        this.subscriber.onNext(true);
        this.subscriber.onCompleted();
    }
}
