/*
 * URLSpan with no URL that keeps the parent span's link styling but turns off the underline when
 * it is drawn.
 */
package com.syledor.tapatalkpro.ui;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class NoUnderLineTextSpan extends URLSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Has to run after super, which turns the underline on.
        ds.setUnderlineText(false);
    }

    protected NoUnderLineTextSpan() {
        super((String) null);
    }

}
