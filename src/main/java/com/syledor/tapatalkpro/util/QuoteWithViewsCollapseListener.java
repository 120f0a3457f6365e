package com.syledor.tapatalkpro.util;

import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkpro.ui.ChangeListener;
import com.syledor.tapatalkpro.ui.TKCollapsingableLinearLayout;

/**
 * Both branches set the bottom padding to 0, so only see-more visibility changes.
 * buildQuoteWithViews already zeroes all padding on this container.
 */
final class QuoteWithViewsCollapseListener implements ChangeListener {
    final TextView seeMore;
    final TKCollapsingableLinearLayout bg2;

    QuoteWithViewsCollapseListener(TextView textView, TKCollapsingableLinearLayout tKCollapsingableLinearLayout) {
        this.seeMore = textView;
        this.bg2 = tKCollapsingableLinearLayout;
    }

    @Override
    public final void onChanged(boolean isCollapsing) {
        if(isCollapsing){
            seeMore.setVisibility(View.VISIBLE);
            bg2.setPadding(bg2.getPaddingLeft(),bg2.getPaddingTop(),bg2.getPaddingRight(), 0);
        } else {
            seeMore.setVisibility(View.GONE);
            bg2.setPadding(bg2.getPaddingLeft(),bg2.getPaddingTop(),bg2.getPaddingRight(), 0);
        }
    }
}
