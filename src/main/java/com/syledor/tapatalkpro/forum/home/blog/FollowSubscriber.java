/*
 * Receives the follow toggle result and redraws the adapter only when the emitted value is true;
 * completion and errors do nothing.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import rx.Subscriber;

final class FollowSubscriber extends Subscriber {
    final FollowClickListener listener;

    FollowSubscriber(FollowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(Object o) {
        if ((Boolean) o) {
            listener.adapter.notifyDataSetChanged();
        }
    }
}
