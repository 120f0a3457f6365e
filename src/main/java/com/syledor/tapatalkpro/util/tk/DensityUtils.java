/*
 * Converts dp to pixels through the display metrics of the context's resources, so the result
 * follows the screen density.
 */
package com.syledor.tapatalkpro.util.tk;

import android.content.Context;
import android.util.TypedValue;

/** Density conversions. */
public final class DensityUtils {
    private DensityUtils() {
    }

    /** Density-independent pixels to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        // For example, 8dp at density 1.5 gives 12.0, which rounds to 12.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
