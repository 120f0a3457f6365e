/*
 * Checks whether some activity can receive an intent before it is started, by asking the package
 * manager for matching activities.
 */
package com.syledor.tapatalkpro.util.tk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** Intent checks. */
public final class IntentUtil {
    private IntentUtil() {
    }

    /** True when some installed activity can take the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which is what
        // startActivity resolves; a null package manager counts as no handler.
        return pm != null && !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
