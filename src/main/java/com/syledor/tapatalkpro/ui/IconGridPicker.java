/*
 * Builds a six-column GridView of drawable icons for an activity, with the icon provider's type
 * choosing the set. setupGrid must run before getGridView or setItemClickListener, since the grid
 * is null until then.
 */
package com.syledor.tapatalkpro.ui;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syledor.tapatalkpro.util.IconProvider;

public final class IconGridPicker {
    Activity activity;
    private IconAdapter adapter;
    IconProvider iconProvider;
    private GridView gridView;
    /**
     * Width and height, in pixels, that each IconViewHolder gives its cell.
     */
    int iconSize = 80;

    public IconGridPicker(Activity activity) {
        this.activity = activity;
        this.iconProvider = new IconProvider();
    }

    public final GridView getGridView() {
        return this.gridView;
    }

    /**
     * Each call builds a new grid and adapter, so a listener set on an earlier grid isn't carried
     * over.
     */
    public final void setupGrid(int type) {
        this.gridView = new GridView(this.activity);
        this.iconProvider.setType(type);
        this.adapter = new IconAdapter(this, this.iconProvider.getIconNames());
        this.gridView.setNumColumns(6);
        this.gridView.setAdapter(this.adapter);
    }

    public final void setItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.gridView.setOnItemClickListener(onItemClickListener);
    }
}
