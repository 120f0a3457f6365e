/*
 * Hosts one WebView, built in code, as a page of the forum home. newInstance keeps the url and
 * title in the arguments so that a fragment recreated by the system can read them back.
 * onCreateView restores the saved page state or loads the url, onSaveInstanceState stores that
 * state, and onDestroyView releases the view.
 */
package com.syledor.tapatalkpro.ics.slidingMenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;

/**
 * A page of the forum home that shows a web page of the branded config's WEB tab. Links stay in
 * the page; tapping the tab again goes back to the top of the page.
 */
public class WebTabFragment extends ForumTab {

    private WebView webView;

    public static WebTabFragment newInstance(String url, String title) {
        WebTabFragment fragment = new WebTabFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        // The title is also set directly so it is known before any view exists; after recreation
        // it is read back from the arguments instead.
        fragment.setTitle(title);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getTitle() == null && getArguments() != null) {
            setTitle(getArguments().getString("title"));
        }
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link taps loading in this WebView rather than handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // restoreState returns null when the bundle holds no WebView state, and the url is then
        // loaded fresh.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            String url = getArguments() == null ? null : getArguments().getString("url");
            if (url != null && url.length() > 0) {
                webView.loadUrl(url.contains("://") ? url : "http://" + url);
            }
        }
        return webView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onReselected() {
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Clearing the field after destroy makes onReselected and onSaveInstanceState do
            // nothing while no view exists.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
