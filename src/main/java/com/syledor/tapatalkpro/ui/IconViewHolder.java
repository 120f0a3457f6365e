/*
 * Holds one grid cell's ImageView, sized to the picker's iconSize and centered without scaling,
 * and swaps its image for each position.
 */
package com.syledor.tapatalkpro.ui;

import android.widget.AbsListView;
import android.widget.ImageView;

final class IconViewHolder {
    final IconGridPicker picker;
    private ImageView imageView;

    IconViewHolder(IconGridPicker iconGridPicker, ImageView imageView) {
        this.picker = iconGridPicker;
        this.imageView = imageView;
        this.imageView.setLayoutParams(new AbsListView.LayoutParams(iconGridPicker.iconSize, iconGridPicker.iconSize));
        this.imageView.setAdjustViewBounds(true);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER);
    }

    final void loadIcon(int index) {
        // Looks the drawable up by name as package:drawable/name, using the provider's drawable
        // name at the same index as the adapter position.
        int imgResID = this.picker.activity.getResources().getIdentifier(this.picker.activity.getPackageName() + ":drawable/" + this.picker.iconProvider.getDrawableNames()[index], null, null);
        this.imageView.setImageResource(imgResID);
    }
}
