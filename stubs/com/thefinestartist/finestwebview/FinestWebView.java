/*
 * Stand-in for FinestWebView (com.thefinestartist.finestwebview, not served): an in-app browser.
 * The Builder collects the web view settings the app asks for and show(...) opens
 * FinestWebViewActivity on the URL with them.
 */
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class FinestWebView {
    static final String EXTRA_URL = "finest.url";
    static final String EXTRA_TITLE = "finest.title";
    static final String EXTRA_COOKIE = "finest.cookie";
    static final String EXTRA_ZOOM = "finest.zoom";
    static final String EXTRA_OVERVIEW = "finest.overview";
    static final String EXTRA_WIDE = "finest.wide";
    static final String EXTRA_MIN_FONT = "finest.min_font";
    static final String EXTRA_USER_AGENT = "finest.user_agent";
    static final String EXTRA_JAVASCRIPT = "finest.javascript";
    static final String EXTRA_DOWNLOAD_PATH = "finest.download_path";

    private FinestWebView() {
    }

    public static final class Builder {
        private final Context context;
        private final Intent intent;

        public Builder(Context context) {
            this.context = context;
            this.intent = new Intent(context, FinestWebViewActivity.class);
        }

        public Builder webViewBuiltInZoomControls(boolean enabled) {
            intent.putExtra(EXTRA_ZOOM, enabled);
            return this;
        }

        public Builder webViewLoadWithOverviewMode(boolean enabled) {
            intent.putExtra(EXTRA_OVERVIEW, enabled);
            return this;
        }

        public Builder webViewUseWideViewPort(boolean enabled) {
            intent.putExtra(EXTRA_WIDE, enabled);
            return this;
        }

        public Builder webViewMinimumFontSize(int size) {
            intent.putExtra(EXTRA_MIN_FONT, size);
            return this;
        }

        public Builder webViewUserAgentString(String userAgent) {
            intent.putExtra(EXTRA_USER_AGENT, userAgent);
            return this;
        }

        public Builder webViewJavaScriptEnabled(boolean enabled) {
            intent.putExtra(EXTRA_JAVASCRIPT, enabled);
            return this;
        }

        /** Folder, under the public storage, that downloads started from the page go to. */
        public Builder setDownLoadPath(String path) {
            intent.putExtra(EXTRA_DOWNLOAD_PATH, path);
            return this;
        }

        /** Title shown while the page has none of its own. */
        public Builder titleDefault(String title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public void show(String url) {
            show(url, null, null);
        }

        /**
         * Opens the URL. A non-null title replaces the default title; a non-null cookie (the
         * "Cookie" header form, "a=1; b=2") is set for the URL before it loads.
         */
        public void show(String url, String title, String cookie) {
            Intent i = new Intent(intent);
            i.putExtra(EXTRA_URL, url);
            if (title != null) {
                i.putExtra(EXTRA_TITLE, title);
            }
            if (cookie != null) {
                i.putExtra(EXTRA_COOKIE, cookie);
            }
            if (!(context instanceof Activity)) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);
        }
    }
}
