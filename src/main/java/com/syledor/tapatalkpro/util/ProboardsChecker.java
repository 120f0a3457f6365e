/*
 * Decides once whether the app type equals "proboards", ignoring case, and caches that answer in a
 * static field for all later calls.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;

public final class ProboardsChecker {

    private static Boolean cachedProboards = null;

    public static boolean isProboards(Context context) {
        if (cachedProboards == null) {
            cachedProboards = StringUtils.getAppType(context).equalsIgnoreCase("proboards");
        }
        return cachedProboards;
    }

}
