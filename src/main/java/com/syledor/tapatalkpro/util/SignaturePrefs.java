package com.syledor.tapatalkpro.util;

import android.content.Context;

/**
 * Utility class for the preference keys and lookups of the per-forum
 * signature settings.
 */
public final class SignaturePrefs {
	
	/**
	 * Keys are per forum in "sig_prefs". For example, forum 42 gives "42_post_sig_switch".
	 */
	public static String getSwitchKey(int forumId) {
		return forumId + "_post_sig_switch";
	}

	public static boolean isSignatureEnabled(Context context, int forumId) {
        // Signatures count as enabled until the switch is stored.
        return context.getSharedPreferences("sig_prefs", Context.MODE_PRIVATE).getBoolean(getSwitchKey(forumId), true);
    }

    public static String getContentKey(int forumId) {
        return forumId + "_post_sig_content";
    }

}
