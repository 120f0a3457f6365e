/*
 * Builds the signature text for a forum post in one of three modes chosen by the type string.
 * buildSignature first checks the global and per-forum switches in "sig_prefs", except for
 * "original_signature". It then picks a base text from the forum's signature type, the user's
 * stored content, or getSignatureText, which uses the rebranding config or a built-in default.
 * Except in "display_signature" mode, it expands [device_name] to Build.MODEL and rewrites
 * [URL]...[/URL] blocks. getSignature maps a send or display request onto buildSignature.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for building appropriate signatures.
 */
public final class SignatureBuilder {
    
    public static String buildSignature(Context context, @Nullable ForumStatus forumStatus, int forumId, String type) {
        if (!"original_signature".equals(type)) {
            if (!context.getSharedPreferences("sig_prefs", Context.MODE_PRIVATE).getBoolean("main_switch", true)) {
                return null;
            }
            if (!SignaturePrefs.isSignatureEnabled(context, forumId)) {
                return null;
            }
        }
        
        String string = getSignatureText(context, forumStatus, forumId);
        // Without a status or its tapatalkForum the signature type cannot be read, so the base
        // text is returned as-is. For example, "send_signature" with a null status returns the
        // default text with "[device_name]" still in it.
        if (forumStatus == null || forumStatus.tapatalkForum == null) {
        	return string;
        }
        
        switch (forumStatus.getSigType(context)) {
	        // Signature type 0 clears the text.
	        case 0: {
	            string = null;
	            break;
	        }
	        case 1: {
	            string = context.getSharedPreferences("sig_prefs", Context.MODE_PRIVATE).getString(SignaturePrefs.getContentKey(forumId), null);
	            StringUtils.prepare();
	            String string2 = context.getString(R.string.tapatalk_singature_2, Build.MODEL);
	            // Stored content equal to the default text formatted with this device model is
	            // deleted from prefs and treated as unset. getSignatureText then supplies the text
	            // instead.
	            if (string2.equals(string)) {
	                context.getSharedPreferences("sig_prefs", Context.MODE_PRIVATE).edit().remove(SignaturePrefs.getContentKey(forumId)).apply();
	                string = null;
	            }
	            if (string == null) {
	                string = getSignatureText(context, forumStatus, forumId);
	            }
    	}
        // Case 1 has no break and runs into default, which only breaks; any other type keeps the
        // base text.
        default: {
        	break;
        }
    	}
        
        StringUtils.prepare();
        if (!type.equals("display_signature")) {
            boolean isSend = "send_signature".equals(type);
            if (!StringUtils.isEmpty(string)) {
                // Case-insensitive, so "[Device_Name]" also matches; "Sent from my [device_name]"
                // becomes "Sent from my " plus Build.MODEL.
                string = Pattern.compile("\\[device_name\\]", Pattern.CASE_INSENSITIVE).matcher(string).replaceAll(Build.MODEL);
                Matcher matcher = Pattern.compile("\\[URL\\](.*?)\\[/URL\\]", Pattern.CASE_INSENSITIVE).matcher(string);
                if (matcher.find()) {
                    // When sending, each [URL]x[/URL] becomes a [URL=...] link to a fixed redirect
                    // address with x as its text; other non-display types keep only x. The lazy
                    // .*? keeps two blocks on one line apart.
                    string = matcher.replaceAll(isSend ? ("[URL=" + "http://redirect.example/byo?rid=223" + "]$1[/URL]") : "$1");
                }
            }
        }
        return string;
    }

    public static String getSignature(Context context, final ForumStatus status, final boolean isSend) {
        // status must be non-null because getId() is called on it.
        return buildSignature(context, status, status.getId(), isSend ? "send_signature" : "display_signature");
    }
    
    private static String getSignatureText(Context context, @Nullable ForumStatus forumStatus, int forumId) {
    	StringUtils.prepare();
        String signature = null;
        if (forumStatus == null) {
            // The cached status is only local, so buildSignature's own null check still returns
            // early even when the cache finds one.
            forumStatus = ForumStatusCache.getInstance().getStatus(forumId);
        }
        if (forumStatus != null && forumStatus.getRebrandingConfig() != null) {
            // After trimming, a blank rebranding string is empty and falls back to the built-in
            // default below.
            signature = forumStatus.getRebrandingConfig().getSignatureString().trim();
        }
        
        if (StringUtils.isEmpty(signature)) {
        	signature = "Sent from my [device_name] using [url]Example mobile app[/url]";
        }
        
        return signature;
    }
    
}
