/*
 * Title text view whose colour follows the theme. Under the dark theme it uses the title_grey_3b
 * resource, otherwise white. The colour is set once in the constructor, which then calls
 * setTtfType(1) from BaseTextView.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalksdnmcharge.activity.R;

public class TitleTextView extends BaseTextView {

    private Context context;
    private int paintFlags;

    public TitleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        if (ThemeSettings.isDarkTheme(this.context))
            this.setTextColor(this.context.getApplicationContext().getResources().getColor(R.color.title_grey_3b));
        else
            this.setTextColor(Color.WHITE);
        this.paintFlags = this.getPaintFlags();
        setTtfType(1);

    }

    /**
     * White when the light theme is on or holoReadFlag is true, otherwise the topictitle_color
     * resource; this replaces the colour chosen in the constructor.
     */
    public void setAdapterColor(boolean holoReadFlag) {
        if (ThemeSettings.isLightTheme(context) || holoReadFlag)
            this.setTextColor(Color.WHITE);
        else
            this.setTextColor(context.getResources().getColor(R.color.topictitle_color));
    }

}
