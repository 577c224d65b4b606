package com.cyvatro.android.misc.webview.oreocompatible;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvatro.android.misc.webview.oreocompatible.internal.RenderCrashSafeWebView;
import com.cyvatro.android.misc.webview.oreocompatible.internal.WebViewTerminationHandler;

/**
 * Base client for the app's web views. From Oreo on, a renderer that crashes or is killed takes
 * the whole app down unless a client reports it handled; this one hands a RenderCrashSafeWebView
 * to WebViewTerminationHandler, which puts a fresh web view in its place and reloads its page.
 */
public class OreoCompatibleWebViewClient extends WebViewClient {

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (view instanceof RenderCrashSafeWebView) {
            WebViewTerminationHandler.INSTANCE.notifyAboutTermination((RenderCrashSafeWebView) view);
            return true;
        }
        // Any other web view is left to the platform, which ends the app.
        return super.onRenderProcessGone(view, detail);
    }
}
