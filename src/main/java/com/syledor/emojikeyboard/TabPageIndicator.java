/*
 * Shows one text tab per page of a ViewPager in a horizontal scroll row, dimming all but the
 * current one and scrolling it toward the middle. setViewPager registers the indicator as the
 * pager's page listener and builds the tabs from the adapter that is set at that moment. A tap on
 * a tab and a page change both run through onPageSelected, which moves the pager when needed and
 * otherwise marks the tab and passes the event on. Scroll events go straight to the outside
 * listener.
 */
package com.syledor.emojikeyboard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row under the emoji pages: one tab per page (its title), the current one marked; a tap
 * shows that page. Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /**
     * The only child of the scroll view; every tab is added here.
     */
    private final LinearLayout tabs;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int service;
    /**
     * Index of the marked tab, -1 until the first mark.
     */
    private int selected = -1;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            // Stops the old pager's page changes from marking these tabs.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Tabs are built only here, so the pager needs its adapter before this call; pages added
        // later get no tab until setViewPager runs again.
        rebuild();
    }

    /** Which keyboard the tabs belong to (the pages' service, e.g. 2 forum emoticons). */
    public void setService(int service) {
        this.service = service;
    }

    public int getService() {
        return service;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void rebuild() {
        tabs.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Sets the padding in pixels: 12 on the sides and 6 above and below, both multiplied by
        // the density.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? String.valueOf(i + 1) : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onPageSelected so that a tap and a swipe take the same path.
                    onPageSelected(page);
                }
            });
            tabs.addView(tab);
        }
        mark(viewPager.getCurrentItem());
    }

    private void mark(int page) {
        selected = page;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == page);
            tabs.getChildAt(i).setAlpha(i == page ? 1f : 0.5f);
        }
        View tab = tabs.getChildAt(page);
        if (tab != null) {
            // Centres the tab: left 300, width 100 and a 400-wide row give 300 - (400 - 100) / 2 =
            // 150; a negative result is clamped to 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    /** Shows page "page" and marks its tab. */
    @Override
    public void onPageSelected(int page) {
        // A tap on another page only moves the pager; the pager then calls this method again with
        // the same page, now current, so the tab is marked and the listener is told once.
        if (viewPager != null && viewPager.getCurrentItem() != page) {
            viewPager.setCurrentItem(page);
            return;
        }
        mark(page);
        if (listener != null) {
            listener.onPageSelected(page);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll events are only forwarded; the marked tab changes on selection alone.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
