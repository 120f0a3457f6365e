/*
 * Click handler for the see-more text of a quote from PostContentViews.buildQuoteWithViews; each
 * click calls disableCollapsing on that quote's layout.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;

import com.syledor.tapatalkpro.ui.TKCollapsingableLinearLayout;

final class QuoteWithViewsCollapseClickListener implements View.OnClickListener {
    final TKCollapsingableLinearLayout collapsingLayout;

    QuoteWithViewsCollapseClickListener(TKCollapsingableLinearLayout collapsingLayout) {
        this.collapsingLayout = collapsingLayout;
    }

    @Override
    public final void onClick(View view) {
        collapsingLayout.disableCollapsing();
    }
}
