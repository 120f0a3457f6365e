/*
 * Click handler for one ignore-discussion row. It holds the row's bean and reads the adapter's
 * listener at click time, so a listener set after binding is still used and a null listener makes
 * the click do nothing.
 */
package com.syledor.tapatalkpro.settings;

import android.view.View;

import com.syledor.tapatalkpro.bean.KeyValueBean;

final class ItemClickListener implements View.OnClickListener {
    final IgnoreDiscussionAdapter adapter;
    final KeyValueBean forum;

    ItemClickListener(IgnoreDiscussionAdapter adapter, KeyValueBean forum) {
        this.adapter = adapter;
        this.forum = forum;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onItemSelected(forum);
        }
    }
}
