/*
 * Turns the nodes of a captured window structure into an HTML page, runs it in an invisible
 * off-screen WebView with injected autofill scripts, and maps the analyzed HTML back onto window
 * nodes to choose which fields to fill. The constructor builds the page and either finishes at
 * once when no text input exists or calls startLoad. startLoad reuses an analysis from
 * WindowTreeCache or calls loadHtml, which builds the WebView through getWebView and loads the
 * page. Injected scripts report back through ValuesChangeListener. Every path ends in cleanup,
 * which the requestFinished flag lets run once per instance to tear down the WebView and report an
 * AutofillRequest.
 */
package com.cyvatro.android.autofill.legacy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.autofill.AutofillRequest;
import com.cyvatro.android.autofill.apptools.AppsList;
import com.cyvatro.android.autofill.apptools.PkgInfo;
import com.cyvatro.android.autofill.interfaces.AutofillResponseInterface;
import com.cyvatro.android.autofill.legacy.html.HtmlBuilderTool;
import com.cyvatro.android.autofill.legacy.html.HtmlMapper;
import com.cyvatro.android.autofill.legacy.html.WindowTreeCache;
import com.cyvatro.android.autofill.tools.AutofillHelperTools;
import com.cyvatro.android.autofill.urls.UrlInfo;
import com.cyvatro.android.autofill.windowmanager.WindowManagerHelper;
import com.cyvatro.android.autofill.windowtree.model.WindowNode;
import com.cyvatro.android.autofill.windowtree.model.WindowStructure;
import com.cyvatro.android.callbacks.CallbackInterface;
import com.cyvatro.android.callbacks.LegacyJSAutofil;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.extensions.ExtensionIconProviderKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.tracker.TrackersWrapper;
import com.cyvatro.android.misc.webview.MyWebView;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * One instance serves one request: the constructor starts the work, and the instance stays
 * reachable through the WebView callbacks until cleanup.
 */
public class LegacyAutofillEngine {

    /**
     * These fields are filled by the injector call in the constructor, before startLoad or
     * loadHtml can read context.
     */
    @Inject public Application context;
    @Inject public AppsList appsList;
    @Inject public PackageManager packageManager;
    @Inject public PackageManagerHelper packageManagerHelper;

    /**
     * Set by getWebView and nulled by the teardown that cleanup posts; the posted script runners
     * check for null because they may run after teardown.
     */
    public MyWebView webView = null;
    /**
     * Kept in a field so the load task can unregister the same listener after it has loaded the
     * page.
     */
    public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;
    /**
     * The cache path, onValueChanged and onLoginForm can each reach cleanup, so this flag lets
     * only the first call report a result.
     */
    private final AtomicBoolean requestFinished = new AtomicBoolean(false);

    public LegacyAutofillEngine(final Application application,
                                 final PkgInfo pkgInfo,
                                 final AutofillResponseInterface autofillResponseInterface,
                                 final WindowStructure windowStructure, final OnRequestFinished onRequestFinished) {
        SpLog.log("LegacyAutofillEngine: called for - " + pkgInfo.toString());
        // Injection has to come first, because loadHtml and getWebView read the injected context.
        InjectorKt.getAppInjector(application).inject(this);

        final List<WindowNode> windowNodes = windowStructure.getNodesList();

        StringBuilder htmlBuilder = HtmlBuilderTool.startHtml();

        // Tracks whether any node is a text input. Without one there is nothing to fill, and the
        // WebView step is skipped.
        boolean nodesContainSomeInput = false;
        for (int i = 0; i < windowNodes.size(); i++) {
            final WindowNode windowNode = windowNodes.get(i);
            // Null entries are skipped both for input detection and for HTML building.
            if (windowNode != null) {
                if (AutofillHelperTools.isTextInput(windowNode)) {
                    nodesContainSomeInput = true;
                }

                HtmlBuilderTool.addTag(htmlBuilder, windowNode);
            }
        }

        final UrlInfo urlInfo = windowStructure.getUrl();
        final String html = HtmlBuilderTool.endHtml(htmlBuilder, urlInfo.getMainUrl());

        // Bundles everything later steps and JavaScript callbacks need, so they can work without
        // the constructor's locals.
        final RequestHolder requestHolder = new RequestHolder(
                windowStructure.isForcedAuth(), pkgInfo,
                windowNodes, urlInfo, html, autofillResponseInterface, onRequestFinished);

        // With no inputs no WebView is created, so cleanup only tracks and reports an empty,
        // non-forced request.
        if (!nodesContainSomeInput) {
            SpLog.log("LegacyAutofillEngine: skip analyze for - " + requestHolder.getPkgInfo().toString() + " because of no inputs. html: \n" + requestHolder.getCurrentHtml());
            cleanup(requestHolder, Collections.<WindowNode>emptyList(), false);
        } else {
            startLoad(requestHolder);
        }
    }

    /**
     * Entry point. The new instance is not stored here, because the constructor already starts
     * processing.
     */
    public static void processRequest(final Application application,
                                      final PkgInfo pkgInfo,
                                      final AutofillResponseInterface autofillResponseInterface,
                                      final WindowStructure windowStructure,
                                      OnRequestFinished onRequestFinished) {
        new LegacyAutofillEngine(application, pkgInfo, autofillResponseInterface, windowStructure, onRequestFinished);
    }

    /**
     * Tries the analysis cache keyed by package and generated HTML, so an identical window
     * structure can skip the WebView step.
     */
    public final void startLoad(final RequestHolder requestHolder) {
        //get analyzed html from cache if exists
        final String cachedAnalyzedHtml = WindowTreeCache.getAnalyzedString(
                requestHolder.getPkgInfo(), requestHolder.getCurrentHtml());

        // TextUtils.isEmpty treats both null and "" as a cache miss.
        if (TextUtils.isEmpty(cachedAnalyzedHtml)) {
            SpLog.logError("LegacyAutofillEngine: weburl - " + requestHolder.getUrl() + " html: \n" + requestHolder.getCurrentHtml());
            LegacyAutofillEngine.this.loadHtml(requestHolder);
        } else {
            SpLog.logError("LegacyAutofill: result from cache: \n" + requestHolder.getCurrentHtml());

            // Compares the generated HTML with the cached analyzed HTML to pick out the nodes to
            // fill.
            final List<WindowNode> windowNodes = HtmlMapper.mapTwoHtmls(
                    requestHolder.getAllNodes(), requestHolder.getCurrentHtml(), cachedAnalyzedHtml);
            // Zero or one mapped node counts as no usable result. For example, a single matched
            // field falls through to the same fallback as onLoginForm(false).
            if (windowNodes.size() < 2) {
                final List<WindowNode> inputNodes = InputNodes.getAll(requestHolder);

                // Fallback order: a forced auth request fills every input with forceAutofill true;
                // a pending history fill event fills every input unforced; otherwise an empty list
                // is reported.
                if (requestHolder.getForcedAuth()) {
                    SpLog.log("LegacyAutofillEngine: fill force autofill - " + requestHolder.getPkgInfo().toString() + " html: \n" + requestHolder.getCurrentHtml());
                    LegacyAutofillEngine.this.cleanup(requestHolder, inputNodes, true);
                } else if (requestHolder.getAutofillResponseInterface().getHistoryFillEvent() != null) {
                    SpLog.log("LegacyAutofillEngine: fill from history - " + requestHolder.getPkgInfo().toString() + " html: \n" + requestHolder.getCurrentHtml());
                    LegacyAutofillEngine.this.cleanup(requestHolder, InputNodes.getAll(requestHolder), false);
                } else {
                    LegacyAutofillEngine.this.cleanup(requestHolder, Collections.<WindowNode>emptyList(), false);
                }
            } else {
                SpLog.logError("LegacyAutofillEngine: out(Cache): " + windowNodes);
                LegacyAutofillEngine.this.cleanup(requestHolder, windowNodes, false);
            }
        }
    }

    /**
     * Loads the generated HTML into a fresh hidden WebView. The page is loaded either on the first
     * global layout or on a posted run, whichever comes first.
     */
    public final void loadHtml(final RequestHolder requestHolder) {
        getWebView(requestHolder);

        // Both the layout listener and the posted runnable call loadHtmlTask, and this flag keeps
        // loadDataWithBaseURL to a single call.
        final AtomicBoolean loadHtml = new AtomicBoolean(false);
        final Runnable loadHtmlTask = new Runnable() {
            @Override
            public void run() {
                if (webView != null && !loadHtml.get()) {
                    SpLog.logError("LegacyAutofillEngine: load HTML " + requestHolder.getCurrentHtml());
                    loadHtml.set(true);
                    // The app's main URL serves as both base and history URL, so relative
                    // references and the page origin resolve against that site.
                    webView.loadDataWithBaseURL(requestHolder.getUrl().getMainUrl(), requestHolder.getCurrentHtml(), "text/html; charset=utf-8", "UTF-8", requestHolder.getUrl().getMainUrl());

                    // The listener is removed after loading so later layout passes do nothing.
                    // isAlive is checked because removing a listener from a dead ViewTreeObserver
                    // throws IllegalStateException.
                    if (webView.getViewTreeObserver().isAlive()) {
                        webView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                    }
                }
            }
        };
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!loadHtml.get()) {
                    loadHtmlTask.run();
                }
            }
        };
        // Registered before the view is attached, so the first layout pass can trigger the load.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        Point coords = AutofillHelperTools.getRealScreenSize(context);

        ViewCompat.setAlpha(webView, 0.f);
        // Zero alpha plus a position of ten screen sizes to the negative side keeps the view
        // attached but out of sight. For example, a 1080x2400 screen places it at (-10800,
        // -24000).
        WindowManagerHelper.getInstance().addView(webView, -10 * coords.x, -10 * coords.y);

        // A fallback for when no global layout callback fires.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (!loadHtml.get()) {
                    loadHtmlTask.run();
                }
            }
        });

        SpLog.logError("LegacyAutofillEngine: start analyze");
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void getWebView(RequestHolder requestHolder) {
        final Context ctx = context;
        webView = new MyWebView(ctx);
        ViewCompat.setImportantForAccessibility(webView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        final FrameLayout webViewWrapper = webView;
        webViewWrapper.setMinimumHeight(MiscMethods.dip2px(ctx, 320));
        webViewWrapper.setMinimumWidth(MiscMethods.dip2px(ctx, 240));
        // Turns off password and form-data saving, so values from the analyzed page are not stored
        // by the WebView.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(ctx.getCacheDir().getPath());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(false);
        // The zoom-control and cache-mode setters are only called on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setEnableSmoothTransition(true);


        // On API 21 and above mixed content mode is set directly. Below that it is looked up by
        // reflection, and if the method is absent the exception is only logged.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            try {
                final Method setMixedContentModeMethod = WebSettings.class.getMethod("setMixedContentMode", int.class);
                if (setMixedContentModeMethod != null) {
                    setMixedContentModeMethod.invoke(webView.getSettings(), WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
            } catch (Exception e) {
                SpLog.logException("LegacyAutofillEngine:", e);
            }
        }

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setEnableSmoothTransition(true);

        // Called from the scripts through the StickyInterface bridge. It posts to the WebView's
        // thread, because bridge methods do not run on the UI thread and the WebView may only be
        // used from there.
        final DummyJsInterface dummyJsInterface = new DummyJsInterface(new CallbackInterface() {
            @Override
            public void inject(final String js) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView == null) {
                            return;
                        }

                        // evaluateJavascript, available from API 19, takes bare script, so the
                        // "javascript:" prefix is stripped. Older versions need loadUrl with the
                        // prefix.
                        if (Build.VERSION.SDK_INT >= 19) {
                            webView.evaluateJavascript(js.replace("javascript:", ""), null);
                        } else {
                            webView.loadUrl(js);
                        }

                        // Copies each input's live value into its value attribute, so the
                        // innerHTML sent next carries what the scripts typed.
                        final String valuesChangeJS = "javascript:var inputs = document.getElementsByTagName('input');" +
                                "for(var i = 0; i < inputs.length; i++){" +
                                "inputs[i].setAttribute('value', inputs[i].value);" +
                                "}";

                        if (Build.VERSION.SDK_INT >= 19) {
                            webView.evaluateJavascript(valuesChangeJS.replace("javascript:", ""), null);
                        } else {
                            webView.loadUrl(valuesChangeJS);
                        }
                        // innerHTML leaves out the outer html element, so the string is wrapped in
                        // html tags before it goes to ValuesChangeListener.onValueChanged.
                        final String html = "javascript:window.ValuesChangeListener.onValueChanged('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');";
                        if (Build.VERSION.SDK_INT >= 19) {
                            webView.evaluateJavascript(html.replace("javascript:", ""), null);
                        } else {
                            webView.loadUrl(html);
                        }

                    }
                });
            }

            @Override
            public String getUrl() {
                return requestHolder.getUrl().getMainUrl();
            }

            @Override
            public String getTitle() {
                return "";
            }

            @Override
            public void inject(final String js, long time) {
            }
        });

        // The bridge names must match the globals the scripts call, such as
        // window.ValuesChangeListener in the strings below.
        webView.addJavascriptInterface(dummyJsInterface, "StickyInterface");
        webView.addJavascriptInterface(new ValuesChangeListener(requestHolder), "ValuesChangeListener");
        webView.setWebViewClient(new WebViewClient() {
            // Holds a pending script-injection runnable. If the page finishes again first, the old
            // one is removed, so only the latest finish injects scripts.
            public Runnable stickyStartCallback = null;

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    super.onPageFinished(view, url);
                    SpLog.log("LegacyAutofillEngine:PAGE FINISHED: " + url);

                    if (stickyStartCallback != null) {
                        SpLog.log("LegacyAutofillEngine:STICKY START CANCELED");
                        webView.removeCallbacks(stickyStartCallback);
                        stickyStartCallback = null;
                    }

                    // The extension icon is read on every page finish and embedded as the logo
                    // data URL.
                    final String iconBase64 = ExtensionIconProviderKt.getExtensionIconBase64();

                    stickyStartCallback = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (Build.VERSION.SDK_INT >= 19) {
                                    // The order matters: the Android and callback libraries come
                                    // first, then the logo variable, lib_generic.js and LIB_JS,
                                    // and only then the stickyStart call that uses them.
                                    webView.evaluateJavascript(
                                            LegacyJSAutofil.LIB_ANDROID_JS
                                                    + "\n " + LegacyJSAutofil.LIB_CALLBACK_JS
                                                    + "\n var logo='data:image/png;base64," + iconBase64 + "';\n "
                                                    + LegacyJSAutofil.getAutoFillFileAsText(ctx, "lib_generic.js")
                                                    + "\n " + LegacyJSAutofil.LIB_JS + "\n stickyStart('', '', 'false');",
                                            null);
                                } else {
                                    webView.loadUrl("javascript:"
                                            + LegacyJSAutofil.LIB_ANDROID_JS
                                            + "\n " + LegacyJSAutofil.LIB_CALLBACK_JS
                                            + "\n var logo='data:image/png;base64," + iconBase64 + "';\n "
                                            + LegacyJSAutofil.getAutoFillFileAsText(ctx, "lib_generic.js")
                                            + "\n " + LegacyJSAutofil.LIB_JS + "\n stickyStart('', '', 'false');");
                                }

                                // If the scripts created an element with id sticky0, it is clicked
                                // and onLoginForm(true) is reported; otherwise onLoginForm(false)
                                // is reported.
                                final String isSignInOrSignUpJs = "var spbutton = document.getElementById('sticky0');\n"
                                        + "if(typeof(spbutton)!= 'undefined' && spbutton != null) { spbutton.click(); window.ValuesChangeListener.onLoginForm(true); } else window.ValuesChangeListener.onLoginForm(false);";

                                if (Build.VERSION.SDK_INT >= 19) {
                                    webView.evaluateJavascript(isSignInOrSignUpJs, null);
                                } else {
                                    webView.loadUrl("javascript:" + isSignInOrSignUpJs);
                                }

                                // Cleared once it has run, so the next page finish has no stale
                                // runnable to cancel.
                                stickyStartCallback = null;
                            } catch (Exception e) {
                                SpLog.logException("LegacyAutofillEngine:", e);
                            }
                        }
                    };
                    webView.post(stickyStartCallback);

                    SpLog.logError("LegacyAutofillEngine: - JS loaded, waiting for analyze");
                } catch (Exception e) {
                    SpLog.logException("LegacyAutofillEngine:", e);
                }
            }

        });
    }

    /**
     * Finishes the request: schedules WebView teardown, records whether any node was chosen, and
     * hands the AutofillRequest to the OnRequestFinished callback.
     */
    public void cleanup(final RequestHolder requestHolder, List<WindowNode> windowNodes, final boolean forceAutofill) {
        // Only the first caller passes. Later calls from racing paths return without reporting
        // again.
        if (!requestFinished.compareAndSet(false, true)) {
            return;
        }
        if (webView != null) {
            // Teardown is posted to the WebView's thread. The listener is still invoked at once,
            // on the calling thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        SpLog.logError("LegacyAutofillEngine: cleanup");

                        WindowManagerHelper.getInstance().removeView(webView);
                        webView.destroy();
                        webView = null;
                    } catch (Throwable t) {
                        SpLog.logException(t);
                    }
                }
            });
        }

        // Counted as a fill whenever the node list is non-empty, including the forced and history
        // fallbacks.
        TrackersWrapper.trackAutofillEvent(!windowNodes.isEmpty(), requestHolder.getPkgInfo().getPkgName());

        requestHolder.getOnRequestFinished().onFinished(requestHolder.getAutofillResponseInterface()
                , new AutofillRequest(requestHolder.getAutofillResponseInterface().getHistoryFillEvent(), forceAutofill, windowNodes, requestHolder.getPkgInfo(), requestHolder.getUrl()));
    }

    /**
     * The JavaScript side of the analysis, exposed as window.ValuesChangeListener. Its methods are
     * called from the injected scripts, not from the UI thread.
     */
    public class ValuesChangeListener {
        public RequestHolder requestHolder;

        public ValuesChangeListener(RequestHolder requestHolder) {
            this.requestHolder = requestHolder;
        }

        @JavascriptInterface
        public void onValueChanged(String htmlBody) {
            SpLog.logError("LegacyAutofillEngine: onValueChanged: " + htmlBody);

            // The analysis is cached before mapping, so a later request with the same package and
            // HTML takes the cache path in startLoad even when this result maps to fewer than two
            // nodes.
            WindowTreeCache.setAnalyzedString(requestHolder.getPkgInfo(), requestHolder.getCurrentHtml(), htmlBody);

            List<WindowNode> filledInputWindowNodes = HtmlMapper.mapTwoHtmls(
                    requestHolder.getAllNodes(), requestHolder.getCurrentHtml(), htmlBody);
            // Fewer than two matched nodes is handled like a page with no login form.
            if (filledInputWindowNodes.size() < 2) {
                onLoginForm(false);
            } else {
                SpLog.logError("LegacyAutofillEngine: out: " + filledInputWindowNodes);

                LegacyAutofillEngine.this.cleanup(requestHolder, filledInputWindowNodes, false);
            }
        }

        /**
         * A true result does nothing here; the request then finishes only when onValueChanged
         * reaches cleanup. A false result applies the same fallback order as startLoad's cache
         * path.
         */
        @JavascriptInterface public void onLoginForm(boolean isSignInOrSignUp) {
            SpLog.logError("LegacyAutofillEngine: isSignInOrSignUpForm: " + isSignInOrSignUp);

            if (!isSignInOrSignUp) {
                final List<WindowNode> inputNodes = InputNodes.getAll(requestHolder);

                if (requestHolder.getForcedAuth()) {
                    SpLog.log("LegacyAutofillEngine: fill force autofill - " + requestHolder.getPkgInfo().toString() + " html: \n" + requestHolder.getCurrentHtml());
                    LegacyAutofillEngine.this.cleanup(requestHolder, inputNodes, true);
                } else if (requestHolder.getAutofillResponseInterface().getHistoryFillEvent() != null) {
                    SpLog.log("LegacyAutofillEngine: fill from history - " + requestHolder.getPkgInfo().toString() + " html: \n" + requestHolder.getCurrentHtml());
                    LegacyAutofillEngine.this.cleanup(requestHolder, InputNodes.getAll(requestHolder), false);
                } else {
                    LegacyAutofillEngine.this.cleanup(requestHolder, Collections.<WindowNode>emptyList(), false);
                }
            }
        }
    }
}
