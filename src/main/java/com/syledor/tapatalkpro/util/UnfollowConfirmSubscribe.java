/*
 * Runs on each subscription to the Observable that followForum returns for a followed forum and
 * shows a confirm dialog whose outcome is emitted. Confirming unfollows and emits true; the cancel
 * button or cancelling the dialog emits false; each path then completes the stream.
 */
package com.syledor.tapatalkpro.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syledor.tapatalksdnmcharge.activity.R;

import rx.Observable;
import rx.Subscriber;

final class UnfollowConfirmSubscribe implements Observable.OnSubscribe {
    final ForumFollowHelper helper;

    UnfollowConfirmSubscribe(ForumFollowHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void call(Object subscriberObject) {
        // Declared final so the anonymous cancel listener below can use it.
        final Subscriber subscriber = (Subscriber)subscriberObject;
        (new AlertDialog.Builder(this.helper.activity)).setMessage(this.helper.activity.getString(R.string.unfollow_confirm_text)).setPositiveButton(R.string.sure, new UnfollowConfirmListener(this, subscriber)).setNegativeButton(R.string.cancel, new UnfollowCancelListener(this, subscriber)).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                subscriber.onNext(false);
                subscriber.onCompleted();
            }
        }).create().show();
    }
}
