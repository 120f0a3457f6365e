/*
 * Feeds a grid one ImageView per icon name. Each cell is sized and filled by an IconViewHolder
 * that reads the picker's activity and icon provider.
 */
package com.syledor.tapatalkpro.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

final class IconAdapter extends BaseAdapter {
    /**
     * Sets only the item count and the getItem values; the image for a position comes from the
     * provider's drawable names, so both arrays must line up.
     */
    private String[] iconNames;

    final IconGridPicker picker;

    public IconAdapter(IconGridPicker gridPicker, String[] nams) {
        this.picker = gridPicker;
        this.iconNames = nams;
    }

    public final int getCount() {
        return this.iconNames.length;
    }

    public final Object getItem(int position) {
        return this.iconNames[position];
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    public final View getView(int position, View view, ViewGroup parent) {
        IconViewHolder viewHolder;
        View imageView;
        // A new cell gets a holder stored in its tag; a recycled cell reuses that holder and only
        // reloads the image for the new position.
        if (view == null) {
            imageView = new ImageView(this.picker.activity);
            viewHolder = new IconViewHolder(this.picker, (ImageView) imageView);
            imageView.setTag(viewHolder);
        } else {
            viewHolder = (IconViewHolder) view.getTag();
            imageView = view;
        }
        viewHolder.loadIcon(position);
        return imageView;
    }
}
