/*
 * Filters all locally loaded forums against a keyword and posts the matches to the owning
 * MixedSearchFragment. run loads the forums and lets filterSubforums rewrite each forum's subforum
 * list to the entries that match. It keeps a forum when its own name or one of its subforums
 * matches. If the fragment is still attached, run sends its loader a message whose SparseArray
 * holds the keyword at key 0 and the match list at key 1. The fragment is held weakly and is only
 * dereferenced before loading and after filtering.
 */
package com.syledor.tapatalkpro.directory.search;

import android.os.Message;
import android.util.SparseArray;

import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class ForumSearchTask implements Runnable {
    private WeakReference<MixedSearchFragment> fragmentRef;
    private String keyword;

    ForumSearchTask(MixedSearchFragment fragment, String keyword) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.keyword = keyword;
    }

    /**
     * Changes forum in place: its subforum list is cleared and refilled with the named subforums
     * that match, using the cached copy of each when one exists. The match is a case-insensitive
     * substring test, so keyword "car" keeps "Classic Cars", and an empty keyword keeps every
     * named subforum. Returns whether any subforum was added; an exception ends the scan but keeps
     * what was already added.
     */
    private static boolean filterSubforums(TapatalkForum forum, String keyword) {
        boolean isSubforumMatched = false;
        try {
            forum.getSubSubfora().clear();
            List<Subforum> tempSubSubforum = forum.getSubscribeForumsWithOrderbyAsc();
            for (Subforum subForum : tempSubSubforum) {
                Subforum subForum2 = SubforumCache2.getInstance().getSubforum(String.valueOf(forum.getId()), subForum.getSubforumId());
                if (subForum2 == null) {
                    subForum2 = subForum;
                }
                if (!StringUtils.isEmpty((CharSequence) subForum2.getName())
                        && (StringUtils.isEmpty((CharSequence) keyword) || subForum2.getName().toLowerCase().contains
                        (keyword.toLowerCase()))) {
                    isSubforumMatched = true;
                    forum.addSubForum(subForum2);
                }
            }
        } catch (Exception e) {
            // keep the matches found so far
        }
        return isSubforumMatched;
    }

    @Override public final void run() {
        MixedSearchFragment fragment = fragmentRef == null ? null : fragmentRef.get();
        if (fragment == null) return;
        ArrayList<TapatalkForum> allForums = new ForumLoader().getAllForums(fragment.activity);
        // Drops the strong reference during the slow loop so the fragment can be collected; it is
        // looked up again after filtering.
        fragment = null;
        ArrayList<TapatalkForum> matchedForum = new ArrayList<>();
        ArrayList<TapatalkForum> searchDataCache = new ArrayList<>();
        searchDataCache.addAll(allForums);
        for (TapatalkForum forum : searchDataCache) {
            boolean isSubForumMatch = filterSubforums(forum, keyword);
            if (!StringUtils.isEmpty((CharSequence) forum.getName()) && (StringUtils.isEmpty((CharSequence) keyword) || isSubForumMatch || forum.getName().toLowerCase().contains(keyword.toLowerCase()))) {
                matchedForum.add(forum);
            }
        }
        fragment = fragmentRef.get();
        if (fragment != null && !fragment.isDetached()) {
            SparseArray<Object> sparseArray = new SparseArray<>();
            sparseArray.append(0, keyword);
            sparseArray.append(1, matchedForum);
            Message message = new Message();
            message.obj = sparseArray;
            fragment.loader.sendMessage(message);
        }
    }
}
