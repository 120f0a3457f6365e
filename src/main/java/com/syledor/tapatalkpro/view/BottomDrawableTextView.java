/*
 * Text view that, when built with a style argument, loads the forum title color resource, keeps it
 * in a field and applies it as the text color.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;

public class BottomDrawableTextView extends TextView {
    private int color = -1;

    public BottomDrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        color = context.getResources().getColor(R.color.forum_title_color);
        setTextColor(color);
    }

}
