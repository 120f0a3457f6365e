/*
 * On subscribe, saves one forum status in the cache, emits it and completes, so nothing is cached
 * until something subscribes; the login flat-map steps in ForumStatusCache end here.
 */
package com.syledor.tapatalkpro.forum.conversation;

import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Observable;
import rx.Subscriber;

final class CacheStatusOnSubscribe implements Observable.OnSubscribe<ForumStatus> {
    final ForumStatusCache cache;
    private final ForumStatus status;

    CacheStatusOnSubscribe(ForumStatusCache cache, ForumStatus status) {
        this.cache = cache;
        this.status = status;
    }

    @Override
    public final void call(Subscriber<? super ForumStatus> subscriber) {
        cache.putStatus(status);
        subscriber.onNext(status);
        subscriber.onCompleted();
    }
}
