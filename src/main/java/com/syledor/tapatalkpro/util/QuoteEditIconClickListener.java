/*
 * Forwards a click on the edit icon of a quote built by buildQuoteWithViews to its
 * QuoteEditListener, ignoring the click when the listener is null.
 */
package com.syledor.tapatalkpro.util;

import android.view.View;

final class QuoteEditIconClickListener implements View.OnClickListener {
    final QuoteEditListener quoteEditListener;

    QuoteEditIconClickListener(QuoteEditListener
                                       quoteEditListener) {
        this.quoteEditListener = quoteEditListener;
    }

    @Override
    public final void onClick(View view) {
        if(quoteEditListener != null) {
            quoteEditListener.onQuoteEditClick();
        }
    }
}
