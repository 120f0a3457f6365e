package com.syledor.tapatalkpro.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.HashMap;

/**
 * Opens a forum whose site sits behind a Cloudflare browser check ("url", "tapatalk_forum_id") in
 * a web view, so the check can run its script. Once the site has set its clearance cookie
 * (cf_clearance) the screen closes with RESULT_OK and the site's cookies under "cookies" (name to
 * value), which the caller hands to the forum's requests. Back closes it with RESULT_CANCELED.
 */
public class CloudFlareWebActivity extends Activity {

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cloudflare_title);
        url = getIntent().getStringExtra("url");
        if (url == null || url.length() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                HashMap<String, String> cookies = cookies(CookieManager.getInstance().getCookie(url));
                if (cookies.containsKey("cf_clearance") && !isFinishing()) {
                    Intent result = new Intent();
                    result.putExtra("cookies", cookies);
                    result.putExtra("tapatalk_forum_id", getIntent().getIntExtra("tapatalk_forum_id", 0));
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    /** "a=1; b=2" as {a: 1, b: 2}. */
    static HashMap<String, String> cookies(String header) {
        HashMap<String, String> cookies = new HashMap<>();
        if (header != null) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
