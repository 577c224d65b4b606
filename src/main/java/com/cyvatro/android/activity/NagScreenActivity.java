/*
 * Hosts one WebView as the whole content of the activity and shares it through the webView field
 * with every callback. onCreate builds and wires the view, then loads the extra address or
 * restores the saved page history. onSaveInstanceState stores that history, Back walks it, and
 * onDestroy releases the view.
 */
package com.cyvatro.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.cyvatro.android.activity.base.SpActivity;
import com.cyvatro.android.logging.SpLog;

/**
 * Shows a nag screen page full screen. Started by NagScreenManager with the page address in the
 * extra "url"; the title follows the page's title. Back goes back in the page history, then closes.
 */
public class NagScreenActivity extends SpActivity {

    public static final String EXTRA_URL = "url";

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        // Links open inside this page rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        // Only a non-empty page title replaces the activity title, so a blank title keeps the one
        // shown before.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
        setContentView(webView);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final String url = getIntent().getStringExtra(EXTRA_URL);
        // The WebView is already created at this point, so after an early finish onDestroy can
        // still destroy it without a null check.
        if (TextUtils.isEmpty(url)) {
            SpLog.logError("NagScreenActivity started without url");
            finish();
            return;
        }
        // A fresh start loads the address; after recreation restoreState brings back the history,
        // and a null result (nothing restored) falls back to loading the address again.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen at once, unlike Back, which first steps through the page history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super so the WebView is released while the activity is still being torn
        // down; the view must not be used afterwards.
        webView.destroy();
        super.onDestroy();
    }
}
