/*
 * Positive button handler for the followForumWithMenu dialog: dismisses it, broadcasts the forum
 * as unfollowed, runs the helper's unfollow, resets the menu icon, then emits true and completes.
 */
package com.syledor.tapatalkpro.util;

import android.content.DialogInterface;

import com.syledor.tapatalksdnmcharge.activity.R;

import rx.Subscriber;

final class UnfollowMenuConfirmListener implements DialogInterface.OnClickListener {
    final UnfollowMenuSubscribe outer;
    final Subscriber subscriber;

    UnfollowMenuConfirmListener(UnfollowMenuSubscribe outer, Subscriber subscriber) {
        this.outer = outer;
        this.subscriber = subscriber;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.outer.helper.updateFollowState(String.valueOf(this.outer.forum.getId()), false);
        this.outer.helper.unfollow();
        // A null item is allowed; only the icon change is skipped.
        if (this.outer.item != null) {
            this.outer.item.setIcon(R.drawable.menu_follow);
        }

        this.subscriber.onNext(true);
        this.subscriber.onCompleted();
    }
}
