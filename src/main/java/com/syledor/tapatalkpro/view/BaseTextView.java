/*
 * Subclass of TtfTypeTextView that passes all three constructors through unchanged and adds a
 * public style value, which setStyle stores and nothing in this class reads.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;

public class BaseTextView extends TtfTypeTextView {

    public BaseTextView(Context context) {
        super(context);

    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public int style;

    public void setStyle(int style) {
        this.style = style;
    }
}
