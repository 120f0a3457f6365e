/*
 * Keeps the see-more view of a code block in step with its collapse state: visible while
 * collapsing, gone otherwise.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;

import com.syledor.tapatalkpro.ui.ChangeListener;

final class CodeCollapseListener implements ChangeListener {
    final View seeMore;

    CodeCollapseListener(View view) {
        this.seeMore = view;
    }

    @Override
    public final void onChanged(boolean isCollapsing) {
        // Only GONE and VISIBLE are switched; an INVISIBLE view stays as it is.
        if(isCollapsing && seeMore.getVisibility() == View.GONE) {
            seeMore.setVisibility(View.VISIBLE);
        }

        if(!isCollapsing && seeMore.getVisibility() == View.VISIBLE) {
            seeMore.setVisibility(View.GONE);
        }
    }
}
