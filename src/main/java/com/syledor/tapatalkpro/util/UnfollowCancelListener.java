/*
 * Negative button handler for the followForum unfollow dialog: emits false and completes the
 * stream, then dismisses the dialog, so the forum stays followed.
 */
package com.syledor.tapatalkpro.util;

import android.content.DialogInterface;

import rx.Subscriber;

final class UnfollowCancelListener implements DialogInterface.OnClickListener {
    final UnfollowConfirmSubscribe outer;
    final Subscriber subscriber;

    UnfollowCancelListener(UnfollowConfirmSubscribe outer, Subscriber subscriber) {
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
