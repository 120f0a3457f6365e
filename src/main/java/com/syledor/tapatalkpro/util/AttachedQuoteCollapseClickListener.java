/*
 * Click handler for the see-more text of a quote built by PostContentViews.attachQuoteViews; each
 * click calls disableCollapsing on the layout it was given.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;

import com.syledor.tapatalkpro.ui.TKCollapsingableLinearLayout;

final class AttachedQuoteCollapseClickListener implements View.OnClickListener {
    final TKCollapsingableLinearLayout collapsingLayout;

    AttachedQuoteCollapseClickListener(TKCollapsingableLinearLayout collapsingLayout) {
        this.collapsingLayout = collapsingLayout;
    }

    @Override
    public final void onClick(View view) {
        collapsingLayout.disableCollapsing();
    }
}
