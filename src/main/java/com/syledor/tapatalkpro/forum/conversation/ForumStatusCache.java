package com.syledor.tapatalkpro.forum.conversation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import rx.Observable;

/**
 * Process-wide cache of forum statuses keyed by forum id. Use getInstance; the single instance
 * lives in ForumStatusCacheHolder.
 */
public final class ForumStatusCache {

    public static ForumStatusCache getInstance() {
        return ForumStatusCacheHolder.instance;
    }

    /**
     * One entry per forum id. A later put for the same id replaces the earlier status.
     */
    SparseArray<ForumStatus> cache = new SparseArray<ForumStatus>();

    public final synchronized ForumStatus getStatus(int fid) {
        return cache.get(fid);
    }

    /**
     * load the status of a forum while <b>not</b> considering the result in the {@link #cache}
     *
     * @param status  the status to be refreshed.
     * @return an observable that on subscribe will retrieve the status of the forum
     */
    public final Observable<ForumStatus> refreshStatus(@NonNull Context context,
                                                       @NonNull ForumStatus status) {
        // The status from login is written into the cache before it is emitted, replacing any
        // entry for that forum id.
        return new ForumLoginTask(context, status.tapatalkForum)
                .login(status)
                .flatMap(new RefreshedStatusFunc(this));
    }

    /**
     * first find the result in the status cache, if not existing, login the forum and retrieve the
     * latest status.
     *
     * @param forum   the forum you want to load its status
     * @return an observable which will load the status
     */
    public final Observable<ForumStatus> loadStatus(@NonNull Context context,
                                                    @NonNull TapatalkForum forum) {
        // On a hit no login happens, and the cached status is emitted as it was when this method
        // ran.
        ForumStatus existing = getStatus(forum.getId());

        if (existing != null) {

            return Observable.create(new ImmediateStatusOnSubscribe(this, existing));
        } else {

            // Only a cache miss triggers a login. The result is cached before subscribers receive
            // it.
            return new ForumLoginTask(context, forum)
                    .login()
                    .flatMap(new LoadedStatusFunc(this));
        }
    }

    /**
     * On success the adapter caches the status before calling the listener. Errors reach the
     * listener without details.
     */
    @Deprecated
    public final void fetchStatus(Context context, TapatalkForum forum,
                                  ForumStatusListener listener) {

        new ForumLoginTask(context, forum)
                .login(true, new ForumStatusCallbackAdapter(this, listener));
    }

    public final synchronized void putStatus(ForumStatus status) {

        cache.put(status.getId(), status);
    }

    /** synchronized operation */
    public final synchronized Observable<ForumStatus> loadStatusSynchronized(
            @NonNull Context context, @NonNull TapatalkForum forum) {

        // The lock is held only while the observable is built. Subscribing, and the cache write it
        // does, happen outside it.
        ForumStatus existing = getStatus(forum.getId());

        if (existing != null) {
            return Observable.create(new ImmediateStatusSyncOnSubscribe(this, existing));
        } else {
            return new ForumLoginTask(context, forum)
                    .fetchForumStatus()
                    .flatMap(new SyncLoadedStatusFunc(this));
        }
    }
}
