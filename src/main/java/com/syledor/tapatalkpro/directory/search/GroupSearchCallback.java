/*
 * Applies group search results to MixedSearchFragment, dropping them when the fragment is gone or
 * detached or when the keyword no longer equals its current query, so replies to superseded
 * searches never reach the adapter.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.action.group.GroupSearchListener;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

final class GroupSearchCallback extends GroupSearchListener {
    private WeakReference<MixedSearchFragment> fragmentRef;

    GroupSearchCallback(MixedSearchFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override public final void onSearchResult(ArrayList<?> groups, ArrayList<TapatalkForum> forums, String
            keyword) {
        if (fragmentRef == null || fragmentRef.get() == null
                || fragmentRef.get().isDetached()) return;
        if (fragmentRef.get().query != null && fragmentRef.get().query.equals(keyword)) {
            TapatalkTracker.getInstance().trackEvent("explore_group_search");
            fragmentRef.get().adapter.updateGroups(fragmentRef.get().page, (List<Object>) groups);
            // Must come after updateGroups, because the rebuild inside it appends the loading row
            // again.
            fragmentRef.get().adapter.removeLoadingGroup();
            // Clearing both flags lets the next scroll to the end request another page.
            fragmentRef.get().isSearching = false;
            fragmentRef.get().isDirty = false;
            // An empty page marks the search as exhausted, which stops SearchScrollListener from
            // requesting further pages.
            if (StringUtils.isEmpty((List<?>) groups)) fragmentRef.get().isFiltered = true;
        }
    }
}
