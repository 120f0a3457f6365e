package com.syledor.tapatalkpro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syledor.tapatalkpro.bean.InterestTag;

/**
 * A view that shows one interest tag (a chip in a thread, a category, an onboarding square). Click
 * handlers get the tag back from the view they were given.
 */
public abstract class TagView extends FrameLayout {

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The tag this view currently shows. */
    public abstract InterestTag getInterestTag();
}
