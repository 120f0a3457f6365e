/*
 * Draws a row of page tabs for a ViewPager, with one TextView per adapter page held in a
 * horizontal LinearLayout that scrolls inside the strip. setViewPager needs an adapter and
 * registers a PageListener, and that listener feeds the drag position into currentPosition and
 * currentPositionOffset. onDraw uses those two values to slide the indicator between tabs, and
 * scrollToTab keeps the active tab in view. The selected tab's text colour follows the pager's
 * current item.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row over a ViewPager: one tab per page titled with the adapter's page title, an
 * indicator line under the current tab that follows the pager while it is dragged, and a tap on a
 * tab moving the pager there. With shouldExpand the tabs share the full width equally; otherwise
 * they keep their text width and the row scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The only child of the scroll view; child index i is the tab for page i.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private boolean shouldExpand;
    /**
     * The page at the left of an ongoing drag, and in the next field the fraction of the way to
     * the following page, in the range [0, 1).
     */
    private int currentPosition;
    private float currentPositionOffset;
    private int selectedColor = 0xFF2196F3;
    private int textColor = 0xFF999999;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Filling the viewport lets the tab container stretch to the strip's width, which the
        // equal weights used by shouldExpand need.
        setFillViewport(true);
        // A HorizontalScrollView draws nothing of its own by default; without this, onDraw and the
        // indicator would be skipped.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (16 * density);
        TypedValue value = new TypedValue();
        // The theme's accent is used only when it resolves to a literal colour int; any other
        // value type keeps the default blue.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            selectedColor = value.data;
        }
        // The indicator colour is read once here, so later changes to selectedColor do not reach
        // the paint.
        indicatorPaint.setColor(selectedColor);
    }

    /** True makes the tabs share the strip's width equally. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Before a pager is set there is no adapter to build tabs from; the new setting is used at
        // the next build.
        if (pager != null) {
            buildTabs();
        }
    }

    /** Builds the tabs from the pager's adapter (which must be set) and follows the pager. */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        currentPosition = pager.getCurrentItem();
        buildTabs();
    }

    private void buildTabs() {
        // Tabs are rebuilt from scratch so that their count and width mode follow the adapter and
        // shouldExpand.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 for every tab splits the container width equally.
            LinearLayout.LayoutParams lp = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        // Text colours are based on pager.getCurrentItem(), not on currentPosition, so they change
        // on selection and not during a drag.
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(
                    i == pager.getCurrentItem() ? selectedColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is no indicator when there are no tabs or when the drag position lies beyond the
        // built tabs.
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // The edges are blended toward the next tab. Example: the tab spans 0–100, the next spans
        // 100–250, and the offset is 0.4, giving left 0.4·100 + 0.6·0 = 40 and right 0.4·250 +
        // 0.6·100 = 160.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // The indicator is a band indicatorHeight pixels tall along the strip's bottom edge.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private void scrollToTab(int position, int offset) {
        if (position >= tabsContainer.getChildCount()) {
            return;
        }
        // The target is the tab's left edge plus the pixels the drag has already moved into that
        // tab.
        int target = tabsContainer.getChildAt(position).getLeft() + offset;
        // Apart from the first tab at rest, the target tab sits a third of the strip's width from
        // the left so that earlier tabs stay partly visible. Example: width 900 and tab left 600
        // give scrollTo(300).
        if (position > 0 || offset > 0) {
            target -= getWidth() / 3;
        }
        scrollTo(target, 0);
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                // The pager's fractional offset is turned into pixels of the current tab's width.
                scrollToTab(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Only text colours change on selection; the indicator is moved by onPageScrolled.
            updateTabColors();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once scrolling stops, the strip lines up again with the settled page at zero offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(pager.getCurrentItem(), 0);
            }
        }
    }
}
