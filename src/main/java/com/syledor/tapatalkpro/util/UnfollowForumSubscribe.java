/*
 * Shows the unfollow confirm dialog for toggleFollowWithConfirm each time its Observable is
 * subscribed. The confirm button unfollows and emits true, the cancel button emits false. The
 * forum is held so the confirm listener can broadcast its id.
 */
package com.syledor.tapatalkpro.util;

import android.app.AlertDialog;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalksdnmcharge.activity.R;

import rx.Observable;
import rx.Subscriber;

final class UnfollowForumSubscribe implements Observable.OnSubscribe {
    final ForumFollowHelper helper;
    final TapatalkForum forum;

    UnfollowForumSubscribe(ForumFollowHelper helper, TapatalkForum forum) {
        this.helper = helper;
        this.forum = forum;
    }

    @Override
    public final void call(Object subscriberObject) {
        Subscriber subscriber = (Subscriber)subscriberObject;
        (new AlertDialog.Builder(this.helper.activity)).setMessage(this.helper.activity.getString(R.string.unfollow_confirm_text)).setPositiveButton(R.string.sure, new UnfollowForumConfirmListener(this, subscriber)).setNegativeButton(R.string.cancel, new UnfollowForumCancelListener(this, subscriber)).create().show();
    }
}
