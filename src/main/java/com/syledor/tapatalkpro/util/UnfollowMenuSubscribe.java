/*
 * On each subscription to the Observable from followForumWithMenu, shows the unfollow confirm
 * dialog. The forum and menu item are held for the confirm listener, which broadcasts by forum id
 * and restores the item's follow icon. Confirming emits true; the cancel button or cancelling the
 * dialog emits false; each path completes the stream.
 */
package com.syledor.tapatalkpro.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalksdnmcharge.activity.R;

import rx.Observable;
import rx.Subscriber;

final class UnfollowMenuSubscribe implements Observable.OnSubscribe {
    final ForumFollowHelper helper;
    final TapatalkForum forum;
    final MenuItem item;

    UnfollowMenuSubscribe(ForumFollowHelper helper, TapatalkForum forum, MenuItem item) {
        this.helper = helper;
        this.forum = forum;
        this.item = item;
    }

    @Override
    public final void call(Object subscriberObject) {
        final Subscriber subscriber = (Subscriber)subscriberObject;
        (new AlertDialog.Builder(this.helper.activity)).setMessage(this.helper.activity.getString(R.string.unfollow_confirm_text)).setPositiveButton(R.string.sure, new UnfollowMenuConfirmListener(this, subscriber)).setNegativeButton(R.string.cancel, new UnfollowMenuCancelListener(this, subscriber)).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                subscriber.onNext(false);
                subscriber.onCompleted();
            }
        }).create().show();
    }
}
