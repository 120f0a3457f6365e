/*
 * Relative layout that makes itself square, using its measured width for both sides.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    //////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR ///////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //////////////////////////////////////////////////////////////////////////////
    // MEMBER ////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////
    public int measureSpec = 0;

    /**
     * The width comes from getDefaultSize with a minimum of zero. It is then passed to the
     * superclass as an exact spec for both axes, so the height spec has no effect. For example, a
     * width of 300 px measures as 300 by 300 under any height constraint.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        measureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(measureSpec, measureSpec);
    }

}
