/*
 * Tracks the collapse state of a quote from buildQuoteView. While it is collapsing, see-more is
 * shown and the bottom padding drops to 0; otherwise see-more is hidden and the bottom padding is
 * set to top_margin_in_post.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.view.View;

import com.syledor.tapatalkpro.ui.ChangeListener;
import com.syledor.tapatalkpro.ui.TKCollapsingableLinearLayout;
import com.syledor.tapatalksdnmcharge.activity.R;

final class QuoteCollapseListener implements ChangeListener {
    final View seeMore;
    final TKCollapsingableLinearLayout collapsingLayout;
    final Activity activity;

    QuoteCollapseListener(View view,
                          TKCollapsingableLinearLayout collapsingLayout,
                          Activity activity) {
        this.seeMore = view;
        this.collapsingLayout = collapsingLayout;
        this.activity = activity;
    }

    @Override
    public final void onChanged(boolean isCollapsing) {
        if(isCollapsing){
            seeMore.setVisibility(View.VISIBLE);
            collapsingLayout.setPadding(collapsingLayout.getPaddingLeft(), collapsingLayout.getPaddingTop(), collapsingLayout.getPaddingRight(), 0);
        } else {
            seeMore.setVisibility(View.GONE);
            // This is the same bottom padding buildQuoteView applies for noLimit, so an expanded
            // quote and an unlimited one end with equal spacing. The Activity is kept only to
            // resolve that dimension.
            collapsingLayout.setPadding(collapsingLayout.getPaddingLeft(), collapsingLayout.getPaddingTop(), collapsingLayout.getPaddingRight(),
                    activity.getResources().getDimensionPixelOffset(R.dimen.top_margin_in_post));
        }
    }
}
