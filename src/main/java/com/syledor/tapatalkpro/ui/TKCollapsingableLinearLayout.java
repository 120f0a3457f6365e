/*
 * LinearLayout that can cap its measured height, so long content is shown collapsed. The
 * three-argument constructor sets the cap to one screen dimension minus header and button space.
 * onMeasure clamps the height to that cap only while collapsing is enabled and the content is
 * taller than the cap plus a tolerance. A listener gets the collapsed state after every measure
 * pass.
 */
package com.syledor.tapatalkpro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public class TKCollapsingableLinearLayout extends LinearLayout {

    /**
     * Zero after the one-argument constructor, which turns collapsing off until
     * setMaxHeightWhenCollapsing supplies a value.
     */
    private int maxHeightWhenCollapsing;
    private boolean collapsible = false;
    private boolean isCollapsed;
    private ChangeListener collapsingListener;

    public TKCollapsingableLinearLayout(Context context) {
        super(context);
    }

    public TKCollapsingableLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context has to be an Activity, because it is cast to reach the window manager.
     */
    public TKCollapsingableLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int actionBarHeight = 0;
        try {
            TypedValue tv = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                int paddingTop = StringUtils.dpToPx(context, 32.0F);
                int topIconHeight = StringUtils.dpToPx(context, 54.0F);
                int buttonHeight = StringUtils.dpToPx(context, 44.0F);
                DisplayMetrics outMetrics = getResources().getDisplayMetrics();
                int pix = TypedValue.complexToDimensionPixelSize(tv.data, outMetrics);
                // Subtracts 32dp padding, 54dp icon and 44dp button plus the theme's action bar
                // size. At density 2 with a 56dp bar: 64 + 112 + 108 + 88 = 372px. If the
                // attribute does not resolve or anything throws, nothing is subtracted.
                actionBarHeight = paddingTop + pix + topIconHeight + buttonHeight;
            }
        } catch (Exception ignored) {}

        // Portrait uses heightPixels and landscape widthPixels. At 1920 pixels with 372 reserved,
        // the cap is 1548.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            maxHeightWhenCollapsing = displayMetrics.heightPixels- actionBarHeight;
        } else
            maxHeightWhenCollapsing = displayMetrics.widthPixels - actionBarHeight;
    }

    /**
     * Asks for a new layout only when the flag actually changes, so repeated calls are cheap.
     */
    public final void enableCollapsing() {
        if (!collapsible) {
            collapsible = true;
            requestLayout();
        }
    }

    public final void disableCollapsing() {
        if (collapsible) {
            collapsible = false;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A cap of zero or less, or collapsing turned off, always measures the full content
        // height.
        if (maxHeightWhenCollapsing <= 0 || !collapsible) {
            isCollapsed = false;
        } else {
            // The tolerance only decides whether to collapse; the height is clamped to the cap
            // itself. With cap 1548 and a 40px tolerance, content of 1580 stays full and 1600
            // shows at 1548.
            if (maxHeightWhenCollapsing + getResources().getDimensionPixelOffset(R.dimen.quote_code_deviation) < getMeasuredHeight()) {
                isCollapsed = true;
                setMeasuredDimension(getMeasuredWidth(), maxHeightWhenCollapsing);
            } else
                isCollapsed = false;
        }

        // Called on every measure pass, so the listener may get the same value many times in a
        // row.
        if (collapsingListener != null)
            collapsingListener.onChanged(isCollapsed);
    }

    /**
     * Takes effect on the next measure pass; no layout is requested here.
     */
    public void setMaxHeightWhenCollapsing(int maxHeightWhenCollapsing) {
        this.maxHeightWhenCollapsing = maxHeightWhenCollapsing;
    }

    public void setOnCollapsingListener(ChangeListener onCollapsingListener) {
        this.collapsingListener = onCollapsingListener;
    }
}
