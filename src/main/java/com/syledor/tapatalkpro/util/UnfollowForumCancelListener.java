/*
 * Negative button handler for the toggleFollowWithConfirm dialog: emits false and completes
 * without touching the follow state, then dismisses the dialog.
 */
package com.syledor.tapatalkpro.util;

import android.content.DialogInterface;

import rx.Subscriber;

final class UnfollowForumCancelListener implements DialogInterface.OnClickListener {
    final UnfollowForumSubscribe outer;
    final Subscriber subscriber;

    UnfollowForumCancelListener(UnfollowForumSubscribe outer, Subscriber subscriber) {
        this.outer = outer;
        this.subscriber = subscriber;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.subscriber.onNext(false);
        this.subscriber.onCompleted();
        dialog.dismiss();
    }
}
