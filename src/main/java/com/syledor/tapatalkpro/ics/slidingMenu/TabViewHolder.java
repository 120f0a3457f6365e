/*
 * Holds the views of one tab-menu row so TabMenuAdapter can rebind a recycled row without
 * searching for its views again.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.widget.ImageView;
import android.widget.TextView;

final class TabViewHolder {
    final TabMenuAdapter adapter;
    TextView nameView;
    ImageView icon;
    TextView unreadView;

    private TabViewHolder(TabMenuAdapter adapter) {
        this.adapter = adapter;
    }

    TabViewHolder(TabMenuAdapter adapter, byte unused) {
        this(adapter);
    }
}
