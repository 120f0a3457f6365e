/*
 * Negative button handler for the followForumWithMenu dialog: emits false and completes, leaving
 * the forum followed and the menu icon unchanged, then dismisses the dialog.
 */
package com.syledor.tapatalkpro.util;

import android.content.DialogInterface;

import rx.Subscriber;

final class UnfollowMenuCancelListener implements DialogInterface.OnClickListener {
    final UnfollowMenuSubscribe outer;
    final Subscriber subscriber;

    UnfollowMenuCancelListener(UnfollowMenuSubscribe outer, Subscriber subscriber) {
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
