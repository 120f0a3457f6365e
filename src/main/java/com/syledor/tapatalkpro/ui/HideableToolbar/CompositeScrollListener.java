/*
 * Forwards one list's scroll callbacks to every registered listener, so several OnScrollListeners
 * can watch an AbsListView that accepts only one.
 */
package com.syledor.tapatalkpro.ui.HideableToolbar;

import android.widget.AbsListView;

import java.util.HashSet;
import java.util.Set;

public final class CompositeScrollListener implements AbsListView.OnScrollListener {

	/**
	 * A HashSet registers a listener only once even if it is added twice, and the listeners are
	 * not called in the order they were added.
	 */
	private final Set<AbsListView.OnScrollListener> listeners = new HashSet<>();

	public final void addListener(final AbsListView.OnScrollListener listener) {
		listeners.add(listener);
	}

	@Override
	public final void onScroll(final AbsListView listView, final int firstVisibleItem, int visibleItemCount,
			int totalItemcount) {
		for (final AbsListView.OnScrollListener listener : listeners) {
			listener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemcount);
		}
	}

	@Override
	public final void onScrollStateChanged(final AbsListView listView, final int scrollState) {
		for (final AbsListView.OnScrollListener listener : listeners) {
			listener.onScrollStateChanged(listView, scrollState);
		}
	}
}
