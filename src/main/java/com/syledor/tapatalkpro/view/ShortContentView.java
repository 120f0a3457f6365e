/*
 * Text view that captures its initial text colors and paint flags and keeps the flags in its own
 * field. setPaintFlags only records the value that getPaintFlags returns; it never passes it to
 * the superclass.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

public class ShortContentView extends BaseTextView {
    private ColorStateList textColors;
    private int paintFlags;
    private Context context;

    public ShortContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initDefaults();
    }

    public ShortContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDefaults();
    }

    public ShortContentView(Context context) {
        super(context);
        this.context = context;
        initDefaults();
    }

    /**
     * Every constructor calls this after super, so both fields start from the superclass's values.
     */
    private void initDefaults() {
        textColors = this.getTextColors();
        paintFlags = super.getPaintFlags();
    }


    @Override
    public int getPaintFlags() {
        return paintFlags;
    }

    @Override
    public void setPaintFlags(int flags) {
        paintFlags = flags;
    }


}
