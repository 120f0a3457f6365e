package com.syledor.menu;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/** One entry of an icon list menu: its label and its icon, as resources. */
public class IconMenuItem {
    @StringRes
    public final int titleRes;
    @DrawableRes
    public final int iconRes;

    public IconMenuItem(@StringRes int titleRes, @DrawableRes int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
