/*
 * Forwards a click on the edit icon of a quote built by attachQuoteViews to its QuoteEditListener;
 * with a null listener the click does nothing.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;

final class QuoteEditClickListener implements View.OnClickListener {
    final QuoteEditListener quoteEditListener;

    QuoteEditClickListener(QuoteEditListener
                                   quoteEditListener) {
        this.quoteEditListener = quoteEditListener;
    }

    @Override
    public final void onClick(View view) {
        if(quoteEditListener != null)
            quoteEditListener.onQuoteEditClick();
    }
}
