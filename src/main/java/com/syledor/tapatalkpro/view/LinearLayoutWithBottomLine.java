/*
 * LinearLayout that paints a full-width bar along its bottom edge after its normal drawing. The
 * bar's height comes from a dimension resource or from setLineHeight, and its color is loaded from
 * a color resource on the first draw.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syledor.tapatalksdnmcharge.activity.R;

public class LinearLayoutWithBottomLine extends LinearLayout {
    private Paint     linePaint;
    private int       lineHeight = 0;
    private int       lineColor  = -1;

    public LinearLayoutWithBottomLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutWithBottomLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A LinearLayout skips onDraw by default, and clearing this flag lets the bottom bar be
        // drawn.
        setWillNotDraw(false);
        lineHeight = context.getResources().getDimensionPixelOffset(R.dimen.two_dip);
    }

    private int getLineColor() {
        if (lineColor <= 0) {
            lineColor = getContext().getResources().getColor(R.color.pagerlinecolor);
        }
        return lineColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (linePaint == null) {
            linePaint = new Paint();
        }
        linePaint.setColor(getLineColor());
        int y = getHeight();
        // For a view 100 pixels tall with a 4-pixel line, the bar covers rows 96 to 100 across the
        // full width.
        canvas.drawRect(0, y - lineHeight, 0 + getWidth(), y, linePaint);
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        // postInvalidate can be called off the UI thread and redraws the bar at the new height.
        postInvalidate();
    }

}
