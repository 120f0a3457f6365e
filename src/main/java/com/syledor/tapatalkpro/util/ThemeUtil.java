package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * Theme styling that ThemeUtils does not have. Everything else called under this name is
 * ThemeUtils.
 */
public final class ThemeUtil {
    private ThemeUtil() {
    }

    /**
     * Styles a text as a link of the current theme: the theme's link colour, no underline, and
     * clickable, so a click listener set on it gets the press feedback.
     */
    public static void setTextThemeHyperLink(Activity activity, TextView textView) {
        if (activity == null || textView == null) {
            return;
        }
        textView.setTextColor(ThemeUtils.getBlueTextColor(activity));
        textView.setPaintFlags(textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        textView.setClickable(true);
    }
}
