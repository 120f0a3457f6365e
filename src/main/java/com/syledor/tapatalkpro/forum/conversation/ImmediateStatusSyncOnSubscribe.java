/*
 * Used by loadStatusSynchronized on a cache hit. Subscribing puts the found status back into the
 * cache, emits it once and completes, so no forum status fetch runs.
 */
package com.syledor.tapatalkpro.forum.conversation;

import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Observable;
import rx.Subscriber;

final class ImmediateStatusSyncOnSubscribe implements Observable.OnSubscribe<ForumStatus> {
    final ForumStatusCache cache;
    final ForumStatus status;

    ImmediateStatusSyncOnSubscribe(ForumStatusCache cache, ForumStatus status) {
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
