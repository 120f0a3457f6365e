/*
 * Reacts to collapse-state changes of a quote built by attachQuoteViews, where it is registered on
 * the layout with setOnCollapsingListener. It shows the see-more text while collapsing and hides
 * it otherwise.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.ui.ChangeListener;
import com.syledor.tapatalkpro.ui.TKCollapsingableLinearLayout;

final class AttachedQuoteCollapseListener implements ChangeListener {
    final TextView seeMore;
    final TKCollapsingableLinearLayout collapsingLayout;

    AttachedQuoteCollapseListener(TextView textView, TKCollapsingableLinearLayout collapsingLayout) {
        this.seeMore = textView;
        this.collapsingLayout = collapsingLayout;
    }

    @Override
    public final void onChanged(boolean isCollapsing) {
        // Both branches reset only the bottom padding, to 0, and keep the left, top and right
        // padding as they are.
        if(isCollapsing){
            seeMore.setVisibility(View.VISIBLE);
            collapsingLayout.setPadding(collapsingLayout.getPaddingLeft(),collapsingLayout.getPaddingTop(),collapsingLayout.getPaddingRight(), 0);
        } else {
            seeMore.setVisibility(View.GONE);
            collapsingLayout.setPadding(collapsingLayout.getPaddingLeft(),collapsingLayout.getPaddingTop(),collapsingLayout.getPaddingRight(), 0);
        }
    }

}
