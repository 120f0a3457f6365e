/*
 * Button whose text is black under the light theme and white otherwise. The color is set after the
 * superclass constructor, so it replaces any text color given in XML.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;

import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalksdnmcharge.activity.R;

public class TapaButton extends TtfTypeButton {
    private Context context;

    public TapaButton(Context context) {
        super(context);
        this.context = context;
        applyDefaultStyle();
    }

    public TapaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyDefaultStyle();
    }

    public TapaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        applyDefaultStyle();
    }

    /**
     * Runs once per construction, so a later theme change does not update the color.
     */
    private void applyDefaultStyle() {
        if (ThemeSettings.isLightTheme(context)) {
            this.setTextColor((context.getResources().getColor(R.color.all_black)));
        } else {
            this.setTextColor(context.getResources().getColor(R.color.all_white));
        }
    }

}
