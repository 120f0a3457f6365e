/*
 * Flat-map step after a fresh login in loadStatus: it wraps the logged-in status so that
 * subscribing caches it and then emits it.
 */
package com.syledor.tapatalkpro.forum.conversation;

import com.syledor.tapatalkpro.bean.ForumStatus;

import rx.Observable;
import rx.functions.Func1;

final class LoadedStatusFunc implements Func1<ForumStatus, Observable<ForumStatus>> {

    final ForumStatusCache cache;

    LoadedStatusFunc(ForumStatusCache cache) {
        this.cache = cache;
    }

    @Override
    public final Observable<ForumStatus> call(ForumStatus status) {
        return Observable.create(new CacheStatusOnSubscribe(cache, status));
    }
}
