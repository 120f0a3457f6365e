package com.syledor.tapatalkpro.util;

import android.view.View;

import com.syledor.tapatalkpro.ui.TKCollapsingableLinearLayout;

/**
 * Turns collapsing off so the quote expands; this listener never turns it back on.
 */
final class QuoteCollapseClickListener implements View.OnClickListener {
    final TKCollapsingableLinearLayout bg2;

    QuoteCollapseClickListener(TKCollapsingableLinearLayout tKCollapsingableLinearLayout) {
        this.bg2 = tKCollapsingableLinearLayout;
    }

    @Override
    public final void onClick(View view) {
        bg2.disableCollapsing();
    }
}
