/*
 * Text view for author names that takes its size from a dimension resource and its color from
 * whether the resources mark the device as HD and whether the dark theme is on. The constructor
 * sets the first color, and setAdapterColor later switches between a theme-dependent selected
 * color and the HD blue.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tapatalkpro.settings.ThemeSettings;

public class AuthorView extends BaseTextView {

    private Context context;
    private ColorStateList defaultTextColors;
    private int defaultPaintFlags;

    public AuthorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Text colors and paint flags are read before any color is set below, so they hold the
        // values that come from the style.
        defaultTextColors = getTextColors();
        defaultPaintFlags = getPaintFlags();
        setPaintFlags(defaultPaintFlags);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(R.dimen.author_text_size));
        // Example: an HD device on the light theme gets the grey name color, and a non-HD device
        // gets the no1 style color whatever the theme.
        if (!context.getResources().getBoolean(R.bool.is_HD)) {
            setTextColor(context.getResources().getColor(R.color.color_style_no1));
        } else {
            if (!ThemeSettings.isDarkTheme(context)) {
                setTextColor(context.getResources().getColor(R.color.name_grey_8a));
            } else {
                setTextColor(context.getResources().getColor(R.color.HD_author_text_blue));
            }
        }
    }

    public void setAdapterColor(boolean select) {
        if (select) {
            if (!ThemeSettings.isDarkTheme(context)) {
                setTextColor(context.getResources().getColor(R.color.HD_auther_select));
            } else {
                setTextColor(context.getResources().getColor(R.color.HD_topicauuser_select_dark));
            }
        } else {
            // Unselected rows get the HD blue on both themes, the same color the constructor uses
            // for HD with the dark theme.
            setTextColor(context.getResources().getColor(R.color.HD_author_text_blue));
        }
    }
}
