package com.cyvatro.android.misc.webview.oreocompatible.webviewdata;

import android.webkit.WebViewClient;

import com.cyvatro.android.misc.webview.oreocompatible.loadurl.LoadUrl;

import java.util.HashMap;

/**
 * Everything needed to rebuild a web view: how it was constructed, what it last loaded, its
 * client, and values keyed by getter name ("getX", "isX") that are given back through the
 * matching setter ("setX"), for the view and for its WebSettings.
 */
public class WebViewDataHolder {
    private final WebViewConstructor webViewConstructor;
    private final HashMap<String, Object> webViewGetters = new HashMap<>();
    private final HashMap<String, Object> webSettingsGetters = new HashMap<>();
    private LoadUrl loadUrl;
    private WebViewClient webViewClient;

    public WebViewDataHolder(WebViewConstructor webViewConstructor) {
        this.webViewConstructor = webViewConstructor;
    }

    public WebViewConstructor getWebViewConstructor() {
        return webViewConstructor;
    }

    public HashMap<String, Object> getWebViewGetters() {
        return webViewGetters;
    }

    public HashMap<String, Object> getWebSettingsGetters() {
        return webSettingsGetters;
    }

    public LoadUrl getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(LoadUrl loadUrl) {
        this.loadUrl = loadUrl;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }
}
