package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.syledor.tapatalkpro.view.FlowLayout;

/** The suggested search keywords, shown as chips that wrap over as many rows as they need. */
public class SearchKeyWordsLayout extends FlowLayout {

    public SearchKeyWordsLayout(Context context) {
        super(context);
    }

    public SearchKeyWordsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
