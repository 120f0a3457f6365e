/*
 * Replays a status that loadStatus already found in the cache. On subscribe it writes the same
 * status back under its id, emits it once and completes, so no login runs.
 */
package com.syledor.tapatalkpro.forum.conversation;

import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Observable;
import rx.Subscriber;

final class ImmediateStatusOnSubscribe implements Observable.OnSubscribe<ForumStatus> {

    final ForumStatusCache cache;
    final ForumStatus status;

    ImmediateStatusOnSubscribe(ForumStatusCache cache, ForumStatus existing) {
        this.cache = cache;
        this.status = existing;
    }

    @Override
    public final void call(Subscriber<? super ForumStatus> subscriber) {
        cache.putStatus(status);
        subscriber.onNext(status);
        subscriber.onCompleted();
    }
}
