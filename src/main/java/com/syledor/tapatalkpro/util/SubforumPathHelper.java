package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.SubforumCache2;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The breadcrumb of a subforum from the locally stored subforum list: the subforum and its
 * parents, innermost first (the thread's breadcrumb row shows the list from its end, after the
 * forum name that is appended last). A parent is found by the parent name the subforum records.
 */
public final class SubforumPathHelper {
    /** Deeper than any real board tree; stops a loop in bad stored data. */
    private static final int MAX_DEPTH = 32;

    private SubforumPathHelper() {
    }

    /**
     * Emits the path once and completes; an empty list when the subforum is not stored. The
     * lookup reads the database, so subscribe on a background scheduler.
     */
    public static Observable<ArrayList<Subforum>> getSubforumPath(final Integer forumId, final String subforumId) {
        return Observable.fromCallable(new Callable<ArrayList<Subforum>>() {
            @Override
            public ArrayList<Subforum> call() {
                return findPath(String.valueOf(forumId), subforumId);
            }
        });
    }

    static ArrayList<Subforum> findPath(String forumId, String subforumId) {
        ArrayList<Subforum> path = new ArrayList<>();
        if (StringUtils.isEmpty(subforumId)) {
            return path;
        }
        SubforumCache2 cache = SubforumCache2.getInstance();
        Subforum current = cache.getSubforum(forumId, subforumId);
        ArrayList<Subforum> all = cache.getSubforums(forumId);
        while (current != null && path.size() < MAX_DEPTH && !path.contains(current)) {
            path.add(current);
            current = parentOf(current, all);
        }
        return path;
    }

    private static Subforum parentOf(Subforum subforum, ArrayList<Subforum> all) {
        String parentName = subforum.getParentForumName();
        if (StringUtils.isEmpty(parentName) || all == null) {
            return null;
        }
        for (Subforum candidate : all) {
            if (parentName.equals(candidate.getName()) && !candidate.equals(subforum)) {
                return candidate;
            }
        }
        return null;
    }
}
