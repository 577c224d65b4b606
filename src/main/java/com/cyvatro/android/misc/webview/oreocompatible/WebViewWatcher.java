package com.cyvatro.android.misc.webview.oreocompatible;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyvatro.android.misc.webview.oreocompatible.internal.RenderCrashSafeWebView;
import com.cyvatro.android.misc.webview.oreocompatible.internal.WebViewTerminationHandler;

import java.util.ArrayList;

/**
 * Drops the web views of a destroyed activity from WebViewTerminationHandler, so a later
 * "terminate all" (for example after a WebView hang) does not try to rebuild views whose window
 * is gone.
 */
public class WebViewWatcher implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityDestroyed(Activity activity) {
        WebViewTerminationHandler handler = WebViewTerminationHandler.INSTANCE;
        for (RenderCrashSafeWebView webView : new ArrayList<>(handler.crashSafeWebViewSet.keySet())) {
            if (webView != null && handler.getActivity(webView.getContext()) == activity) {
                handler.onDestroyWebView(webView);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
