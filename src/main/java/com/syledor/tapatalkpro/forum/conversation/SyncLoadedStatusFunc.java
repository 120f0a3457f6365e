/*
 * Flat-map step of loadStatusSynchronized on a cache miss: it wraps the fetched forum status so it
 * is cached and then emitted once subscribed.
 */
package com.syledor.tapatalkpro.forum.conversation;

import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Observable;
import rx.functions.Func1;

final class SyncLoadedStatusFunc implements Func1<ForumStatus, Observable<ForumStatus>> {

    final ForumStatusCache cache;

    SyncLoadedStatusFunc(ForumStatusCache cache) {
        this.cache = cache;
    }

    @Override
    public Observable<ForumStatus> call(ForumStatus status) {
        return Observable.create(new CacheStatusOnSubscribe(cache, status));
    }
}
