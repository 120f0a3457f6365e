package com.syledor.tapatalkpro.ics.search;

import com.syledor.tapatalkpro.directory.search.SearchResultData;

/**
 * One page of a discussion search (null when the request failed), with its keyword.
 */
public interface SearchResultListener {
    void onSearchResult(SearchResultData result, String keyword);
}
