/*
 * Receives the ForumStatus that onActivityCreated requested. On success it hides progress, stores
 * the status on the fragment and calls initEngine. On error it hides progress and finishes the
 * activity, and any exception during that is caught.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import com.syledor.tapatalkpro.activity.forum.ProgressDialogHost;
import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Subscriber;

final class ForumStatusSubscriber extends Subscriber<ForumStatus> {
    final ForumLoginFragment fragment;

    ForumStatusSubscriber(ForumLoginFragment loginFragment) {
        super();
        this.fragment = loginFragment;
    }

    @Override
    public final void onCompleted() {
    }

    @Override
    public final void onError(Throwable t) {
        try {
            if (fragment.activity instanceof ProgressDialogHost) {
                ((ProgressDialogHost) fragment.activity).hideProgressDialog();
            }
            // Does not call finish when the activity is null or already finishing.
            if (fragment.activity != null && !fragment.activity.isFinishing()) {
                fragment.activity.finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onNext(ForumStatus status) {
        if (fragment.activity instanceof ProgressDialogHost) {
            ((ProgressDialogHost) fragment.activity).hideProgressDialog();
        }
        fragment.forumStatus = status;
        fragment.initEngine();
    }
}
