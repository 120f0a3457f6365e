package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.cache.NoteCache;

import rx.Observable;
import rx.functions.Func1;

final class PMCacheOrLoadFunc implements Func1 {
    final PMListFragment fragment;

    PMCacheOrLoadFunc(PMListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call(Object object) {
        NoteCache noteCache = (NoteCache) object;
        // A cache from an earlier load is reused. Only a null cache triggers loadBoxInfo.
        if (noteCache != null) {
            return Observable.just(noteCache);
        }
        return fragment.pmLoader.loadBoxInfo();
    }
}
