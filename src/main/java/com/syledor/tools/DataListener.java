package com.syledor.tools;

import android.support.v4.app.Fragment;

/**
 * A host screen that holds the fragment owning the shared data of its pages (the thread fragment
 * for thread pages, the current tab for the forum home). Pages reach that data through it.
 */
public interface DataListener {

    Fragment getCurrentFragment();

    /**
     * Told when the shared data changed; what is a handler code, data its payload. Hosts that
     * don't track changes ignore it.
     */
    default void onDataChanged(int what, Object data) {
    }
}
