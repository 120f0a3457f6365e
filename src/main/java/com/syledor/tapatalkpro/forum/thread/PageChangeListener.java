/*
 * Records the selected pager page on the fragment and decides, on each selection, whether that
 * page shows a go-to-previous control.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.support.v4.view.ViewPager;

import com.syledor.tapatalkpro.bean.FunctionConfig;

final class PageChangeListener implements ViewPager.OnPageChangeListener
{
    final ThreadFragment2 outer;
    
    PageChangeListener(final ThreadFragment2 outer) {
        this.outer = outer;
    }
    
    @Override
    public final void onPageScrollStateChanged(final int state) {
    }
    
    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }
    
    @Override
    public final void onPageSelected(final int currentPage) {
        this.outer.currentPage = currentPage;
        if (this.outer.pageAdapter != null && this.outer.pageAdapter.pages.get(currentPage) != null) {
            // The control shows only when moving backward to a page other than the first, with the
            // function config present and enabled. For example, going from page 3 to 2 shows it,
            // but 1 to 2 or 3 to 0 does not.
            this.outer.pageAdapter.pages.get(currentPage).setShowGotoPrevious(this.outer.lastPage > this.outer.currentPage && this.outer.currentPage != 0 && FunctionConfig.getFunctionConfig(this.outer.activity) != null && FunctionConfig.getFunctionConfig(this.outer.activity).getGotoPreviousBottomEnabled() == 1);
        }
        // Stored after the check so the next selection compares against this one.
        this.outer.lastPage = this.outer.currentPage;
    }
}
