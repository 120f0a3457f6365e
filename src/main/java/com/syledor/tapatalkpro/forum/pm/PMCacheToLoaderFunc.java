package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.cache.NoteCache;

import rx.functions.Func1;

final class PMCacheToLoaderFunc implements Func1 {
    final PMListFragment fragment;

    PMCacheToLoaderFunc(PMListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object call(Object object) {
        NoteCache noteCache = (NoteCache) object;
        // Storing the cache on the fragment lets later pages skip the box-info request in
        // PMCacheOrLoadFunc.
        fragment.cache = noteCache;
        fragment.setFolder(fragment.inbox ? noteCache.getAuthor() : noteCache.getContent());
        return fragment.pmLoader.loadMessages(noteCache, fragment.inbox, fragment.loadOffset, fragment.pageSize);
    }
}
