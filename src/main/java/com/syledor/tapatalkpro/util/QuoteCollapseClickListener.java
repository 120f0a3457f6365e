/*
 * Click handler for the see-more view of a quote from PostContentViews.buildQuoteView, attached
 * only when noLimit is false; each click calls disableCollapsing.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;

import com.syledor.tapatalkpro.ui.TKCollapsingableLinearLayout;

final class QuoteCollapseClickListener implements View.OnClickListener {
    final TKCollapsingableLinearLayout collapsingLayout;

    QuoteCollapseClickListener(TKCollapsingableLinearLayout collapsingLayout) {
        this.collapsingLayout = collapsingLayout;
    }

    @Override
    public final void onClick(View view) {
        collapsingLayout.disableCollapsing();
    }
}
