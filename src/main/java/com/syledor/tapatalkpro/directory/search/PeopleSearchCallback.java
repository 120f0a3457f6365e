/*
 * Delivers people search results to SearchFragment, ignoring them when the fragment is gone or
 * detached or when the result's keyword differs from the current query.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.action.UserSearchCallback;
import com.syledor.tapatalkpro.bean.NamedUserBean;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;

import java.lang.ref.WeakReference;
import java.util.List;

final class PeopleSearchCallback implements UserSearchCallback {
    private WeakReference<SearchFragment> fragmentRef;

    PeopleSearchCallback(SearchFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override public final void onUsersLoaded(List<NamedUserBean> data, String keyword) {
        if (fragmentRef == null || fragmentRef.get() == null
                || fragmentRef.get().isDetached()) return;
        if (!keyword.equals(fragmentRef.get().query)) return;
        TapatalkTracker.getInstance().trackEvent("explore_people_search");
        // Replaces the whole people list instead of appending to it, unlike the paged group and
        // discussion updates; an empty result sets isFiltered to mark the search as finished.
        fragmentRef.get().adapter.updatePeople(data);
        fragmentRef.get().adapter.removeLoadingGroup();
        fragmentRef.get().isSearching = false;
        fragmentRef.get().isDirty = false;
        if (StringUtils.isEmpty((List<?>) data)) fragmentRef.get().isFiltered = true;
    }
}
