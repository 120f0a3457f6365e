/*
 * Builds a filled and outlined GradientDrawable in code, with every size taken from one dp of the
 * context's display metrics.
 */
package com.syledor.tapatalkpro.util.tk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

/** Drawn backgrounds. */
public final class ShapeHelper {
    private ShapeHelper() {
    }

    /**
     * A pill-shaped background (fully rounded ends) filled with fillColor and outlined in
     * strokeColor, 1dp wide.
     */
    public static Drawable createRoundBackground(Context context, int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // This is one dp in pixels, for example 3.0 on a density-3 screen.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        // A radius of 100dp is far more than half the height of a pill-sized view, which makes the
        // ends fully round.
        drawable.setCornerRadius(100 * dp);
        drawable.setColor(fillColor);
        // The stroke is rounded to whole pixels and kept at least 1, so a density below 0.5 that
        // rounds to 0 still draws a 1px outline.
        drawable.setStroke(Math.max(1, Math.round(dp)), strokeColor);
        return drawable;
    }
}
