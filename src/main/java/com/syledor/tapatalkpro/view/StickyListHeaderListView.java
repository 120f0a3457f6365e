/*
 * List view that draws an extra header view pinned over the top of its rows. setHeaderView
 * installs it with full width and wrapped height, removes the fading edge, sets a background for
 * the theme and requests layout. The header is never added as a child, so the overrides size,
 * place and draw it by hand. onMeasure measures it with the list's own specs, onLayout puts it at
 * the top-left, and dispatchDraw draws it after the rows so it stays on top.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalksdnmcharge.activity.R;

public class StickyListHeaderListView extends ListView
{
    private int headerWidth = 0;
    private int headerHeight = 0;

    private View headerView;

    public StickyListHeaderListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StickyListHeaderListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);

        // Custom stuff to draw the pinned header.
        if (headerView != null)
        {
            drawChild(canvas, headerView, getDrawingTime());
            headerView.invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null)
        {
            // It is placed at 0,0 whatever the scroll position, which keeps it pinned.
            headerView.layout(0, 0, headerWidth, headerHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null)
        {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    /**
     * Passing null removes the header; layout is requested in both cases.
     */
    public void setHeaderView(View newHeaderView)
    {
        headerView = newHeaderView;
        if (headerView != null)
        {
            headerView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            this.setFadingEdgeLength(0);
            if(ThemeSettings.isLightTheme(getContext())) {
                headerView.setBackgroundColor(Color.rgb(232,232,232));
            } else {
                headerView.setBackgroundColor(getContext().getResources().getColor(R.color.all_black));
            }
        }
        requestLayout();
    }
}
