/*
 * Opens URLs in one of two ways: in an external app through an ACTION_VIEW intent, or in an in-app
 * FinestWebView screen. The external route is taken when the external-browser setting is on, or
 * when the device matches one model string below API 23. Otherwise a web view is built with zoom,
 * wide viewport, JavaScript and the saved download path.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.tk.IntentUtil;
import com.thefinestartist.finestwebview.FinestWebView;

public final class LinkOpener {
	/**
	 * Compares Build.MODEL case-insensitively with one model string, only below API 23; any
	 * exception counts as false.
	 */
	private static Boolean isBrokenHtcDevice() {
	        boolean isBrokenHtcDevice = false;
	        try {
	            if (Build.VERSION.SDK_INT < 23) {
	            	isBrokenHtcDevice = "HTC6600LVW".equalsIgnoreCase(android.os.Build.MODEL);
            		
	            }
	            
	        } catch(Exception e) {
	            e.printStackTrace();
	        }
	        return isBrokenHtcDevice;
	    }
	
	public static void openExternal(Context c, String url) {
		Uri u = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, u);
		// The intent starts only when canHandleIntent allows it; otherwise the call does nothing
		// and the caller gets no error.
		if (IntentUtil.canHandleIntent(c, i)) {
			c.startActivity(i);
		}
	}

	public static void openWithFinestWebView(Context c, String url, ForumStatus forumStatus) {
		boolean useExtB = ThemeSettings.isUseExternalBrowser(c);
		boolean isBroken = isBrokenHtcDevice();

        if (useExtB || isBroken) {
            openExternal(c, url);
        } else {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
			// Reads the download folder under this exact key, falling back to "download";
			// openWebViewWithTitle reads the same key.
			String path = pref.getString("prefernece.download", "download");
            // Unlike openWebViewWithTitle, this sends a forum-specific user agent and the forum's
            // cookie, and uses 16 rather than 14 as the minimum font size.
            new FinestWebView.Builder(c)
					.webViewBuiltInZoomControls(true)
					.webViewLoadWithOverviewMode(true)
					.webViewUseWideViewPort(true)
					.webViewMinimumFontSize(16)
					.webViewUserAgentString(UserAgentProvider.getUserAgent(c, forumStatus))
					.webViewJavaScriptEnabled(true)
					.setDownLoadPath(path)
					.show(url,null,forumStatus.getCookie());

		}
    }

	public static void openWebViewWithTitle(Context c, String url, String title) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
		String path = pref.getString("prefernece.download", "download");

		FinestWebView.Builder b = new FinestWebView.Builder(c);
		b.webViewBuiltInZoomControls(true)
				.webViewLoadWithOverviewMode(true)
				.webViewUseWideViewPort(true)
				.webViewMinimumFontSize(14)
				.webViewJavaScriptEnabled(true)
				.setDownLoadPath(path);
		// A null or empty title keeps the library's default title.
		if (!StringUtils.isEmpty((CharSequence) title)) {
			b.titleDefault(title);
		}
		b.show(url);
	}

	/**
	 * Routes the same way as openWithFinestWebView but without forum data, so no custom user agent
	 * or cookie is sent.
	 */
	public static void openLink(Context c, String url) {
		boolean useExtB = ThemeSettings.isUseExternalBrowser(c);
		boolean isBroken = isBrokenHtcDevice();

		if (useExtB || isBroken) {
			openExternal(c, url);
		} else {
			openWebViewWithTitle(c, url, null);
		}
	}
}
