/*
 * Stand-in for FinestWebView's browser screen (com.thefinestartist.finestwebview, not served): a
 * WebView with the settings from the Builder, the page title in the action bar, Back going back
 * in the page history, and downloads handed to the system DownloadManager.
 */
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FinestWebViewActivity extends Activity {
    private WebView webView;
    private String defaultTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        String url = intent.getStringExtra(FinestWebView.EXTRA_URL);
        defaultTitle = intent.getStringExtra(FinestWebView.EXTRA_TITLE);
        setTitle(TextUtils.isEmpty(defaultTitle) ? url : defaultTitle);

        webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(intent.getBooleanExtra(FinestWebView.EXTRA_ZOOM, false));
        // Zoom buttons are never drawn here, whatever the caller set. The library's Builder has a
        // webViewDisplayZoomControls option for this setting, and this stub reads no extra for it.
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(intent.getBooleanExtra(FinestWebView.EXTRA_OVERVIEW, false));
        settings.setUseWideViewPort(intent.getBooleanExtra(FinestWebView.EXTRA_WIDE, false));
        settings.setMinimumFontSize(intent.getIntExtra(FinestWebView.EXTRA_MIN_FONT, settings.getMinimumFontSize()));
        settings.setJavaScriptEnabled(intent.getBooleanExtra(FinestWebView.EXTRA_JAVASCRIPT, false));
        String userAgent = intent.getStringExtra(FinestWebView.EXTRA_USER_AGENT);
        if (!TextUtils.isEmpty(userAgent)) {
            settings.setUserAgentString(userAgent);
        }

        final String downloadPath = intent.getStringExtra(FinestWebView.EXTRA_DOWNLOAD_PATH);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(defaultTitle) && !TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String fileUrl, String agent, String contentDisposition, String mimetype, long contentLength) {
                download(fileUrl, agent, contentDisposition, mimetype, downloadPath);
            }
        });

        String cookie = intent.getStringExtra(FinestWebView.EXTRA_COOKIE);
        if (!TextUtils.isEmpty(cookie) && url != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (String pair : cookie.split(";")) {
                if (!TextUtils.isEmpty(pair.trim())) {
                    cookieManager.setCookie(url, pair.trim());
                }
            }
        }
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    final void download(String fileUrl, String agent, String contentDisposition, String mimetype, String downloadPath) {
        String fileName = URLUtil.guessFileName(fileUrl, contentDisposition, mimetype);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
        request.setMimeType(mimetype);
        request.addRequestHeader("User-Agent", agent);
        String cookie = CookieManager.getInstance().getCookie(fileUrl);
        if (cookie != null) {
            request.addRequestHeader("Cookie", cookie);
        }
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String folder = TextUtils.isEmpty(downloadPath) ? Environment.DIRECTORY_DOWNLOADS : downloadPath;
        try {
            request.setDestinationInExternalPublicDir(folder, fileName);
        } catch (IllegalStateException notAPublicFolder) {
            // Newer systems take only their standard folders; fall back to Downloads.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        }
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.enqueue(request);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
