/*
 * Rebuilds crash-safe web views after their renderer has ended. Views join through onCreateWebView
 * and leave through onDestroyWebView, and are held as keys of a WeakHashMap.
 * notifyAboutTermination swaps a view for a new one that loadWebView builds from the view's
 * WebViewDataHolder, then reloads the recorded content. When the old view was visible, the swap is
 * hidden behind a dummy view and the parent's blocking UI. A posted task then reapplies the
 * recorded getter values, the original client and focus, and lifts the cover.
 */
package com.cyvatro.android.misc.webview.oreocompatible.internal;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.misc.webview.oreocompatible.BlockUiListener;
import com.cyvatro.android.misc.webview.oreocompatible.OreoCompatibleWebViewClient;
import com.cyvatro.android.misc.webview.oreocompatible.loadurl.DataUrl;
import com.cyvatro.android.misc.webview.oreocompatible.loadurl.DataWithBaseUrl;
import com.cyvatro.android.misc.webview.oreocompatible.loadurl.LoadUrl;
import com.cyvatro.android.misc.webview.oreocompatible.loadurl.SimpleUrl;
import com.cyvatro.android.misc.webview.oreocompatible.webviewdata.WebViewConstructor;
import com.cyvatro.android.misc.webview.oreocompatible.webviewdata.WebViewDataHolder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class WebViewTerminationHandler {
    /**
     * Shared instance, although the public constructor still lets callers create separate
     * handlers, each with its own registry.
     */
    public static final WebViewTerminationHandler INSTANCE = new WebViewTerminationHandler();

    static {
        boolean debug = CyvaTroApp.DEBUG;
    }

    public WebViewTerminationHandler() {
        uiHelper = new UIHelper();
        new TestingTools();
        crashSafeWebViewSet = new WeakHashMap<>();
    }

    public UIHelper uiHelper;

    /**
     * Keys are the registered views; the values are never read in this class.
     */
    public Map<RenderCrashSafeWebView, Object> crashSafeWebViewSet;

    /**
     * Views are handled one at a time. notifyAboutTermination catches every failure itself, so one
     * failing view does not stop the rest of the loop.
     */
    public void notifyAboutTerminationAll() {
        System.out.println("notifyAboutTerminationAll");
        for (RenderCrashSafeWebView renderCrashSafeWebView : crashSafeWebViewSet.keySet()) {
            notifyAboutTermination(renderCrashSafeWebView);
        }
    }

    public void onCreateWebView(RenderCrashSafeWebView webView) {
        crashSafeWebViewSet.put(webView, webView);
    }

    public void onDestroyWebView(RenderCrashSafeWebView webView) {
        crashSafeWebViewSet.remove(webView);
    }

    /**
     * Walks down through getBaseContext layers until it finds an Activity. Returns null for a null
     * context, or when the chain reaches a context that is not a ContextWrapper.
     */
    public final Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }

        return null;
    }

    /**
     * Replaces a view whose renderer has ended with a new one in the same parent. Focus and
     * visibility are read before removal, while the old view is still attached. Any failure is
     * caught and printed, and undoes whatever cover UI was already shown.
     */
    public void notifyAboutTermination(final RenderCrashSafeWebView newWebView) {
        System.out.println("notifyAboutTermination - "+newWebView);
        Window coverWindow = null;
        BlockUiListener coverListener = null;
        try {
            final WebViewDataHolder webViewDataHolder = newWebView.getWebViewDataHolder();
            final ViewGroup parent = (ViewGroup) newWebView.getParent();
            // A missing parent or a null Activity throws here, before anything has changed.
            // Control then goes to the catch and the old view stays in place.
            final Window window = getActivity(parent.getContext()).getWindow();

            boolean hasFocus = parent.hasFocus() || newWebView.hasFocus();
            // At least 10 percent of the view's area must be on screen for the cover UI to be
            // used.
            boolean isVisible = isVisible(newWebView, 10);

            if (isVisible) {
                System.out.println("addDummyView - "+webViewDataHolder.getLoadUrl());
                uiHelper.addDummyView(window);
                // Remembered so the catch block removes exactly the dummy view that was added if a
                // later step throws.
                coverWindow = window;
                if (parent instanceof BlockUiListener) {
                    ((BlockUiListener) parent).showBlockingUi();
                    // Set only once showBlockingUi has run, so the catch never hides a blocking UI
                    // that was not shown.
                    coverListener = (BlockUiListener) parent;
                }
            }

            // lose focus before removing the web view
            if (hasFocus) {
                ((ViewGroup) parent.getParent()).requestFocus();
                parent.requestFocus();
            }
            parent.removeView(newWebView);
            newWebView.destroy();

            // Built from the recorded constructor arguments, with the recorded view and settings
            // values already applied before it is attached.
            final RenderCrashSafeWebView webView = loadWebView(webViewDataHolder);
            parent.addView(webView);

            System.out.println("addView - "+webView);

            final LoadUrl loadUrl = webViewDataHolder.getLoadUrl();
            final boolean finalHasFocus = hasFocus;
            final boolean finalIsVisible = isVisible;
            // Runs after the content has loaded or failed, or after a fixed short delay for data
            // loads. It reapplies view getter values, restores the recorded client, removes the
            // cover and returns focus to the new view.
            final Runnable postLoadTask = new Runnable() {
                @Override
                public void run() {
                    copyValues(webViewDataHolder.getWebViewGetters(), webView);
                    // In the SimpleUrl case, this replaces the temporary client set below, so
                    // later callbacks go to the recorded client.
                    webView.setWebViewClient(webViewDataHolder.getWebViewClient());
                    if (finalIsVisible) {
                        System.out.println("removeDummyView - "+webViewDataHolder.getLoadUrl());
                        uiHelper.removeDummyView(window);
                        if (parent instanceof BlockUiListener) {
                            ((BlockUiListener) parent).hideBlockingUi();
                        }

                    }

                    if (finalHasFocus) {
                        parent.requestFocus();
                        webView.requestFocus();
                    }
                    webView.getWebViewDataHolder();
                }
            };

            if (loadUrl instanceof SimpleUrl) {
                SimpleUrl loadSimpleUrl = (SimpleUrl) loadUrl;
                String url = loadSimpleUrl.getUrl();
                // Prefers the page the old view last reached over the URL it was first asked to
                // load. For example, requested "a" with current "b" reloads "b"; an empty current
                // URL keeps "a".
                if (!TextUtils.isEmpty(webViewDataHolder.getLoadUrl().getCurrentUrl())
                        && !webViewDataHolder.getLoadUrl().getCurrentUrl().equals(url)) {
                    url = webViewDataHolder.getLoadUrl().getCurrentUrl();

                }
                if (loadSimpleUrl.getAdditionalHttpHeaders() != null) {
                    webView.loadUrl(url, loadSimpleUrl.getAdditionalHttpHeaders());
                } else {
                    webView.loadUrl(url);
                }

                // Posts postLoadTask on page finish and on either error callback, every time one
                // fires, delayed by the system short animation time.
                webView.setWebViewClient(new OreoCompatibleWebViewClient() {
                    private void finishLoading() {
                        webView.postDelayed(postLoadTask, webView.getResources().getInteger(android.R.integer.config_shortAnimTime));
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        finishLoading();
                        super.onPageFinished(view, url);
                    }

                    @Override
                    @Deprecated
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        finishLoading();
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        finishLoading();
                        super.onReceivedError(view, request, error);
                    }
                });
                // Returns early so the unconditional post below is skipped; here the client
                // callbacks post the task instead.
                return;

            } else {
                // Data loads get no temporary client, and the task is posted after the fixed delay
                // whether or not loading has finished. A LoadUrl of any other type loads nothing
                // but still gets the post.
                if (loadUrl instanceof DataUrl) {
                    DataUrl loadDataUrl = (DataUrl) loadUrl;
                    webView.loadData(loadDataUrl.getData(), loadDataUrl.getMimeType(), loadDataUrl.getEncoding());

                } else if (loadUrl instanceof DataWithBaseUrl) {
                    DataWithBaseUrl loadDataWithBaseUrl = (DataWithBaseUrl) loadUrl;
                    webView.loadDataWithBaseURL(loadDataWithBaseUrl.getBaseUrl(),
                            loadDataWithBaseUrl.getData(), loadDataWithBaseUrl.getMimeType(),
                            loadDataWithBaseUrl.getEncoding(), loadDataWithBaseUrl.getHistoryUrl());

                }
            }

            webView.postDelayed(postLoadTask, webView.getResources().getInteger(android.R.integer.config_shortAnimTime));

        } catch (Throwable e) {
            e.printStackTrace();
            if (coverWindow != null) {
                uiHelper.removeDummyView(coverWindow);
            }
            if (coverListener != null) {
                coverListener.hideBlockingUi();
            }
        }
    }


    /**
     * Picks the richest constructor whose arguments were all recorded. privateBrowsing is checked
     * before defStyleRes, and both need attrs and defStyleAttr. Otherwise it falls back step by
     * step to the context-only form. For example, attrs and defStyleRes set with a null
     * defStyleAttr uses the (context, attrs) form. View getters are then copied onto the view, and
     * settings getters onto getSettings().
     */
    public final RenderCrashSafeWebView loadWebView(WebViewDataHolder webViewData) {
        System.out.println("OreoCompatibleWebView loadWebView");
        RenderCrashSafeWebView result = null;
        WebViewConstructor webViewConstructor = webViewData.getWebViewConstructor();
        if (webViewConstructor.getPrivateBrowsing() != null && webViewConstructor.getDefStyleAttr() != null && webViewConstructor.getAttrs() != null) {
            result = new RenderCrashSafeWebView(webViewConstructor.getContext(), webViewConstructor.getAttrs(), webViewConstructor.getDefStyleAttr(), webViewConstructor.getPrivateBrowsing());

        } else if (webViewConstructor.getDefStyleRes() != null && webViewConstructor.getDefStyleAttr() != null && webViewConstructor.getAttrs() != null) {
            result = new RenderCrashSafeWebView(webViewConstructor.getContext(), webViewConstructor.getAttrs(), webViewConstructor.getDefStyleAttr(), webViewConstructor.getDefStyleRes());

        } else if (webViewConstructor.getDefStyleAttr() != null && webViewConstructor.getAttrs() != null) {
            result = new RenderCrashSafeWebView(webViewConstructor.getContext(), webViewConstructor.getAttrs(), webViewConstructor.getDefStyleAttr());

        } else if (webViewConstructor.getAttrs() != null) {
            result = new RenderCrashSafeWebView(webViewConstructor.getContext(), webViewConstructor.getAttrs());

        } else {
            result = new RenderCrashSafeWebView(webViewConstructor.getContext());

        }

        copyValues(webViewData.getWebViewGetters(), result);
        copyValues(webViewData.getWebSettingsGetters(), result.getSettings());

        return result;
    }

    //reflection to get Setter and then Value from Getter
    public final void copyValues(HashMap<String, Object> getters, Object target) {
        try {
            // getMethods lists only public methods, inherited ones included, so only public
            // setters can be reached.
            Method[] methods = target.getClass().getMethods();
            for (String getKey : getters.keySet()) {
                String setFuncName = null;
                // Maps each key's prefix to "set": getTitle becomes setTitle, isEnabled becomes
                // setEnabled, hasX becomes setX. replaceFirst hits the prefix because startsWith
                // was checked first. A key with none of these prefixes leaves setFuncName null,
                // and equalsIgnoreCase then matches no method.
                if (getKey.startsWith("get")) {
                    setFuncName = getKey.replaceFirst("get", "set");
                }
                if (getKey.startsWith("is")) {
                    setFuncName = getKey.replaceFirst("is", "set");
                }
                if (getKey.startsWith("has")) {
                    setFuncName = getKey.replaceFirst("has", "set");
                }
                if (setFuncName != null && !setFuncName.startsWith("set")) {
                    setFuncName = "set" + capitalize(setFuncName);
                }
                for (Method method : methods) {
                    try {
                        // Matches case-insensitively, and only on void methods that take one
                        // argument. Every matching overload is tried. An overload that rejects the
                        // value throws, and the inner catch discards the exception. The outer
                        // catch sees only failures outside that loop, such as a null map or
                        // target.
                        if (method.getReturnType() == void.class && method.getName().equalsIgnoreCase(setFuncName) && method.getParameterTypes().length == 1) {
                            method.invoke(target, getters.get(getKey));
                            System.out.println("setWebViewValue: "+getKey+ "-" +getters.get(getKey));
                        }
                    } catch (Throwable e) {
                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper-cases only the first character. Null and empty both give the empty string, and a
     * string that already starts with an upper-case letter comes back unchanged.
     */
    public final String capitalize(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return "";

        } else {
            char firstChar = str.charAt(0);
            if (Character.isUpperCase(firstChar)) {
                return str;
            } else {
                return Character.toUpperCase(firstChar) + str.substring(1);
            }
        }
    }

    /**
     * Returns false for a view that is not VISIBLE, has no on-screen part or has zero area.
     * Otherwise it compares the on-screen share of the area, in whole percent rounded down, with
     * percentSize. Example: a 100 by 200 view with a 100 by 50 visible rect gives 5000*100/20000 =
     * 25, and 25 >= 10 is true.
     */
    public final boolean isVisible(View view, int percentSize) {
        int actualPosition = view.getVisibility();
        if (actualPosition != View.VISIBLE) {
            return false;
        } else {

            final Rect actualPositionRect = new Rect();
            boolean visible = view.getGlobalVisibleRect(actualPositionRect);
            if (!visible)
                return false;

            // Long arithmetic keeps width times height, and the later multiplication by 100, from
            // overflowing int.
            final long visibleAreaIn1000000Percents =
                    ((long) actualPositionRect.height() * actualPositionRect.width());

            final long totalViewAreaIn1000000Percents =
                    (long) view.getHeight() * view.getWidth();
            if (totalViewAreaIn1000000Percents <= 0)
                return false;

            final long percentageVisibleAreaOfWindow =
                    (visibleAreaIn1000000Percents * 100) / totalViewAreaIn1000000Percents;

            final boolean viewVisible = percentageVisibleAreaOfWindow >= (long) percentSize;
            return viewVisible;

        }
    }
}
