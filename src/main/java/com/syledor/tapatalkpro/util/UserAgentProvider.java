package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.os.Build;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * The User-Agent the app sends with downloads and in-app browsing: the platform's HTTP agent
 * followed by the app's name and version, so the forum sees the same client as the engine.
 */
public final class UserAgentProvider {

    private UserAgentProvider() {
    }

    public static String getUserAgent(Context context, ForumStatus status) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        String base = System.getProperty("http.agent");
        if (base == null || base.length() == 0) {
            base = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ")";
        }
        return base + " " + context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/" + (version == null ? "" : version);
    }
}
