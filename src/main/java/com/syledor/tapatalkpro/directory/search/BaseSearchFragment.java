/*
 * Abstract base for search fragments in this package, holding three state flags and requiring a
 * keyword setter and an item-list setter.
 */
package com.syledor.tapatalkpro.directory.search;

import com.syledor.tapatalkpro.ui.base.BaseFragment2;

import java.util.List;

public abstract class BaseSearchFragment extends BaseFragment2 {

    protected boolean isSearching = false;

    protected boolean isDirty = false;

    protected boolean isFiltered = false;

    abstract void setKeyword(String keyword);

    abstract void setItems(List<String> keywords);
}
