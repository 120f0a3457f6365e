/*
 * Callback run when the edit icon of a quote with views is clicked.
 */
package com.syledor.tapatalkpro.util;

public interface QuoteEditListener {
    void onQuoteEditClick();
}
