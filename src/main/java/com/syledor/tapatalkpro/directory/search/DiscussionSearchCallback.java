/*
 * Receives one page of discussion search results for DiscussionSearchFragment, which it holds only
 * weakly. It applies the page to the fragment's adapter and paging flags, and
 * InfiniteScrollListener reads those flags to decide when to request the next page.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.ics.search.SearchResultListener;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;

import java.lang.ref.WeakReference;
import java.util.List;

final class DiscussionSearchCallback implements SearchResultListener {

    private WeakReference<DiscussionSearchFragment> fragmentRef;

    DiscussionSearchCallback(DiscussionSearchFragment fragment) {
        this.fragmentRef = new WeakReference<DiscussionSearchFragment>(fragment);
    }

    @Override
    public void onSearchResult(SearchResultData result,
                               String originalKey) {
        // Drops the result when the fragment is gone or detached, or when the key no longer
        // matches the fragment's current query, so a late response to an earlier keyword never
        // lands in a newer list.
        if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().isDetached() ||
                !originalKey.equals(fragmentRef.get().query)) {
            return;
        }

        TapatalkTracker.getInstance().trackEvent("explore_discussion_search");

        // The fragment's current page number tells the adapter which page this result fills.
        fragmentRef.get().adapter.updateDiscussions(fragmentRef.get().page, result);
        fragmentRef.get().adapter.removeLoadingGroup();
        fragmentRef.get().isSearching = false;
        fragmentRef.get().isDirty = false;
        // An empty or missing item list sets isFiltered, which stops InfiniteScrollListener from
        // requesting more pages.
        if (result == null || StringUtils.isEmpty((List) result.getItems())) {
            // no more pages to load
            fragmentRef.get().isFiltered = true;
        }
    }
}
