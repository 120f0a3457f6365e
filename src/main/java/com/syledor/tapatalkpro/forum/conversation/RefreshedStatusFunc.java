/*
 * Flat-map step of refreshStatus: after a login that ignored the cache, it wraps the new status so
 * that subscribing overwrites the cached entry with that id and then emits it.
 */
package com.syledor.tapatalkpro.forum.conversation;

import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Observable;
import rx.functions.Func1;

final class RefreshedStatusFunc implements Func1<ForumStatus, Observable<ForumStatus>> {

    final ForumStatusCache cache;

    RefreshedStatusFunc(ForumStatusCache cache) {
        this.cache = cache;
    }

    @Override
    public final Observable<ForumStatus> call(ForumStatus status) {
        return Observable.create(new CacheStatusOnSubscribe(cache, status));
    }
}
