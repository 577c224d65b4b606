/*
 * Runs one browser tab: a WebView inside a pull-to-refresh layout, set up from the hosting
 * WebActivity's incognito, adblock and theme flags and from stored preferences. StickyWebClient
 * filters requests, sends non-web schemes to other apps, checks navigations through SafetyNetImpl
 * and, after each page finishes, injects the LegacyJSAutofil scripts. StickyChromeClient turns
 * page dialogs, titles, progress and new-window requests into app UI. Page markup comes back
 * through the CssJavaScriptInterface bridge into parseThemeColors, which sets the tab colors the
 * activity reads. The fragment is retained, so onCreateView reuses its inflated view, and
 * onDestroy tears the WebView down through destroyWebView.
 */
package com.cyvatro.android.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.WebActivity;
import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.callbacks.CallbackInterface;
import com.cyvatro.android.callbacks.JSInterface;
import com.cyvatro.android.callbacks.LegacyJSAutofil;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.extensions.ExtensionIconProviderKt;
import com.cyvatro.android.fontviews.AssetsFontEditText;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.ClipboardUtils;
import com.cyvatro.android.misc.ColorUtil;
import com.cyvatro.android.misc.EditTextFocus;
import com.cyvatro.android.misc.KeyboardHandler;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SafetyNetImpl;
import com.cyvatro.android.misc.SortKt;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.UrlUtils;
import com.cyvatro.android.misc.UserAgentUtils;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;
import com.cyvatro.android.misc.webview.MyWebChromeClient;
import com.cyvatro.android.misc.webview.MyWebView;
import com.cyvatro.android.misc.webview.MyWebViewClient;
import com.cyvatro.android.misc.webview.oreocompatible.OreoCompatibleWebView;

import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;

/**
 * The fragment is its own swipe-to-refresh listener, so a pull gesture lands in onRefresh.
 * API-level differences are handled by runtime SDK checks inside the methods rather than by
 * separate classes.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class WebFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    // Wrapper around the platform WebView, set in onCreateView and set to null by destroyWebView.
    // Calls that need the raw android.webkit.WebView, such as scroll listeners, cookie settings
    // and window transports, go through its getWebView().
    public MyWebView webView;
    // Its tag doubles as a flag. onRefresh sets it to Boolean.TRUE, and both setRefreshListener
    // and removeRefreshListener reset it to null. onPageStarted shows the spinner only while the
    // flag is set, so loads the user did not start by swiping show just the progress bar.
    public SwipeRefreshLayout mSwipeRefreshLayout;
    // Exposed to page scripts as "StickyInterface" with handler as its callback. destroyWebView
    // removes that name from the view and calls nullCallback on it.
    public JSInterface jsInterface;
    public StickyWebClient webClient;
    public StickyChromeClient chromeClient;
    public ProgressBar progressBar;
    // Becomes true in the first onPageFinished and never goes back to false. reload() uses it to
    // choose between reloading the WebView's current page and asking the activity to load its URL
    // from the start.
    public boolean atLeastOnceLoaded = false;
    // New-window transport message set through setWebViewMessage before the view exists.
    // onCreateView attaches this fragment's WebView to it, sends it and clears the field.
    // onDestroy recycles it if it was still pending.
    public Message webViewMessage = null;
    // Root view inflated once. Because the fragment is retained, later onCreateView calls return
    // this same instance instead of inflating again.
    public View view = null;
    // Last web URL seen by the clients. It is written only through setLastUrl, which ignores empty
    // and non-web URLs, so placeholder pages never replace it.
    public String lasturl;

    // Filled in by the injector in onAttach. The navigation code uses it to check whether an
    // intent resolves, to wrap intents in a chooser and to open the mail picker.
    @Inject
    public AndroidAppUtils androidAppUtils;

    // Filled in by the injector in onAttach. It supplies the autolock, which is disabled for 5
    // seconds right before each external activity is started from this tab.
    @Inject
    public SpAppManager spAppManager;

    // Navigation and loading callbacks for the tab. It is built in onCreateView, so webActivity
    // holds the activity that was attached at that moment. Its methods share the fragment's
    // webView, progress bar, refresh layout and error field.
    public class StickyWebClient extends MyWebViewClient {
        public final Locale locale = CyvaTroApp.getLocale();
        public final WebActivity webActivity = (WebActivity) getActivity();
        /**
         * The delayed autofill injection scheduled by onPageFinished. It is kept so the next
         * onPageFinished can remove it from the view's queue before it runs, and it is reset to
         * null once it has run.
         */
        public Runnable stickyStartCallback = null;

        private StickyWebClient() {}

        /**
         * Writes only when CyvaTroApp.DEBUG is set, because every intercepted request and
         * navigation passes through here.
         */
        public final void log(String logStr) {
            if (CyvaTroApp.DEBUG)
                SpLog.logError(logStr);
        }

        /**
         * String overload used by older WebView versions. It turns a relative URL into an absolute
         * one and then applies the adblock filter. An empty WebResourceResponse, with no MIME
         * type, encoding or body, is returned for blocked resources. The super result lets WebView
         * fetch everything else itself.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                          String url) {

            Map<String, String> map = new HashMap<>();
            map.put("Accept-Encoding", "gzip, deflate, compress");
            map.put("Accept", "text/html, application/xhtml+xml, application/xml;q=0.9, image/webp, image/jpg, */*;q=0.8");

            if (webActivity.incognitoMode) {
                map.put("DNT", "1");
                map.put("Referer", "");
                map.put("Referrer-Policy", "no-referrer");
            }

            if (!Uri.parse(url).isAbsolute()) {
                try {
                    url = (new URI(webView.getUrl()).resolve(url)).toString();
                } catch (Exception ex) {
                    SpLog.logException(ex);
                }
            }

            // The filter runs after resolution, so adblock always sees the absolute form when
            // resolution succeeded.
            if (webActivity.adblockEnabled &&
                !webActivity.adblock.isUrlAcceptable(url, getActivity())) {
                log("shouldInterceptRequestOld: ADBLOCK, blocked URL " + url);

                return new WebResourceResponse(null, null, null);
            }

            log("shouldInterceptRequestOld: accepted URL " + url);

            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Request-object overload. It resolves the URL the same way as the String overload, adds
         * the app's Accept and Accept-Encoding headers to the request's header map when that map
         * exists, and in incognito also adds DNT, an empty Referer and a no-referrer policy before
         * the adblock check.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                          WebResourceRequest request) {

            String url = request.getUrl().toString();

            if (!Uri.parse(url).isAbsolute()) {
                try {
                    url =  (new URI(webView.getUrl()).resolve(url)).toString();
                } catch (Exception ex) {
                    SpLog.logException(ex);
                }
            }

            if (request.getRequestHeaders() != null) {
                if (webActivity.incognitoMode) {
                    request.getRequestHeaders().put("DNT", "1");
                    request.getRequestHeaders().put("Referer", "");
                    request.getRequestHeaders().put("Referrer-Policy", "no-referrer");
                }

                request.getRequestHeaders().put("Accept", "text/html, application/xhtml+xml, application/xml;q=0.9, image/webp, image/jpg, */*;q=0.8");
                request.getRequestHeaders().put("Accept-Encoding", "gzip, deflate, compress");
            }

            if (webActivity.adblockEnabled &&
                !webActivity.adblock.isUrlAcceptable(url, getActivity())) {
                log("shouldInterceptRequestOld: ADBLOCK, blocked URL " + url);

                return new WebResourceResponse(null, null, null);
            }

            log("shouldInterceptRequest: accepted URL " + url);

            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Normalizes the URL and headers in the same way as shouldInterceptRequest, then leaves
         * the decision to the String overload below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            if (!Uri.parse(url).isAbsolute()) {
                try {
                    url =  (new URI(webView.getUrl()).resolve(url)).toString();
                } catch (Exception ex) {
                    SpLog.logException(ex);
                }
            }

            if (request.getRequestHeaders() != null) {
                if (webActivity.incognitoMode) {
                    request.getRequestHeaders().put("DNT", "1");
                    request.getRequestHeaders().put("Referer", "");
                    request.getRequestHeaders().put("Referrer-Policy", "no-referrer");
                }

                request.getRequestHeaders().put("Accept", "text/html, application/xhtml+xml, application/xml;q=0.9, image/webp, image/jpg, */*;q=0.8");
                request.getRequestHeaders().put("Accept-Encoding", "gzip, deflate, compress");
            }

            return shouldOverrideUrlLoading(view, url);
        }

        /**
         * Decides every top-level navigation. It returns false only for about: URLs, so WebView
         * never loads any other URL on its own. Non-web schemes go to other apps, web URLs are
         * loaded again through view.loadUrl with the app's headers once the safety check passes,
         * and javascript: URLs skip the check and are not loaded here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            log("shouldOverrideUrlLoading: URL " + url);

            if (!url.toLowerCase(locale).startsWith("http://") &&
                    !url.toLowerCase(locale).startsWith("https://") &&
                    !url.toLowerCase(locale).startsWith("javascript:")) {
                // about: URLs, including the about:blank pages loaded on errors and during
                // teardown, are left for WebView to handle.
                if (url.toLowerCase(locale).startsWith("about")) {
                    return false;
                }

                // Both link forms are parsed into Intents. A malformed URI throws
                // URISyntaxException, which is logged, and the method still returns true, so
                // WebView never tries these schemes itself.
                if (url.toLowerCase(locale).startsWith("intent:") ||
                        url.toLowerCase(locale).startsWith("android-app:")) {
                    Intent intent = null;
                    try {
                        if (url.toLowerCase(locale).startsWith("intent:")) {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } else if (url.toLowerCase(locale).startsWith("android-app:")) {
                            intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                        }

                        // Adding CATEGORY_BROWSABLE and clearing the component and selector means
                        // the intent can only reach activities that accept browsable links by
                        // action and data, never a specific component named inside the link.
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                        }

                        // Intents that no installed app can handle are dropped without any
                        // message. Resolvable ones are wrapped by startActivityIntent with the
                        // "open with" title.
                        if (intent != null && androidAppUtils.intentCanBeResolved(intent)) {
                            spAppManager.getSpAutolock().setAutolockTemporarilyDisabledSecs(5);
                            startActivity(androidAppUtils.startActivityIntent(intent, getString(R.string.open_with)));
                        }

                    } catch (URISyntaxException e) {
                        SpLog.logException(e);
                    }

                    return true;
                }

                // Optional mailto fields that are missing are passed as empty strings, so the
                // picker always receives a non-null subject and body.
                if (MailTo.isMailTo(url)) {
                    MailTo mailTo = MailTo.parse(url);
                    androidAppUtils.mailClientPicker(getActivity(), null, mailTo.getTo(),
                            mailTo.getSubject()!=null?mailTo.getSubject():"",
                            (mailTo.getBody()!=null?mailTo.getBody():""));
                    return true;
                }

                // Any other scheme, for example tel: or market:, is offered to other apps as a
                // plain ACTION_VIEW of the URL. It is dropped when nothing resolves it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                if (androidAppUtils.intentCanBeResolved(intent)) {
                    spAppManager.getSpAutolock().setAutolockTemporarilyDisabledSecs(5);
                    startActivity(androidAppUtils.startActivityIntent(intent, getString(R.string.open_with)));
                }

                return true;
            }

            // Runs on a computation thread alongside the rest of this method. It makes a GET
            // request, passing 1000 to MiscMethods.createConnection, to find out whether a web URL
            // serves a feed. Any failure, including connecting to a javascript: URL, is only
            // logged.
            AsyncUtils.startOnComputation(() -> {
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = MiscMethods.createConnection(url, 1000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    // Only a 200 response is checked. Header entries with an empty or null name,
                    // such as the status line, are skipped.
                    if (urlConnection.getResponseCode() == 200) {
                        for (Map.Entry<String, List<String>> header : urlConnection.getHeaderFields().entrySet()) {
                            if (TextUtils.isEmpty(header.getKey()) || !header.getKey().equalsIgnoreCase("Content-Type"))
                                continue;

                            // Only the first Content-Type value is checked, lowercased and matched
                            // by substring. For example, "application/rss+xml; charset=utf-8"
                            // matches. Because "application/xml" and "text/xml" are in the list,
                            // plain XML pages count as feeds too.
                            String contentType = header.getValue().get(0).toLowerCase(CyvaTroApp.getLocale());

                            String[] types = new String[]{"application/rss+xml", "application/rdf+xml", "application/atom+xml", "application/xml", "text/rss+xml", "text/rdf+xml", "text/atom+xml", "text/xml"};

                            for (String oneType : types) {
                                if (contentType.contains(oneType)) {
                                    // Whichever type matched, the intent always carries
                                    // "application/rss+xml". FLAG_ACTIVITY_NEW_TASK is set, and
                                    // the launch runs on the UI thread, where webView.goBack()
                                    // then takes the tab off the feed page.
                                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setDataAndType(Uri.parse(url), "application/rss+xml");

                                    if (androidAppUtils.intentCanBeResolved(intent)) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                spAppManager.getSpAutolock().setAutolockTemporarilyDisabledSecs(5);
                                                startActivity(androidAppUtils.startActivityIntent(intent, getString(R.string.open_with)));
                                                webView.goBack();
                                            }
                                        });
                                    }

                                    // Scanning stops at the first matching type, whether or not
                                    // any app resolved the feed intent.
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    SpLog.logException(ex);
                } finally {
                    // The connection is always released, including after the early return for a
                    // feed.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
            });

            if (!url.toLowerCase(locale).startsWith("javascript:")) {
                // Three-state holder: null while the check is pending, then true or false when
                // SafetyNetImpl calls one of the two runnables.
                final MiscMethods.SimpleWrap isOkUrl = new MiscMethods.SimpleWrap(null);

                SafetyNetImpl.checkUrl(url, new Runnable() {
                    @Override
                    public void run() {
                        isOkUrl.setValue(true);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        isOkUrl.setValue(false);
                    }
                });

                // Busy-waits on the thread that called this method for up to 750 ms. A check that
                // has not answered by then counts as safe. If checkUrl runs a callback before
                // returning, the loop ends at once.
                long start = System.currentTimeMillis();
                while (isOkUrl.getValue() == null) {
                    if (System.currentTimeMillis() - start > 750) {
                        isOkUrl.setValue(true);
                        break;
                    }
                }

                // A safe URL is loaded again with the same Accept and Accept-Encoding headers,
                // plus the incognito privacy headers when incognito is on, that the interceptors
                // add.
                if ((Boolean)isOkUrl.getValue()) {
                    final Map<String, String> map = new HashMap<>();
                    map.put("Accept-Encoding", "gzip, deflate, compress");
                    map.put("Accept", "text/html, application/xhtml+xml, application/xml;q=0.9, image/webp, image/jpg, */*;q=0.8");

                    if (((WebActivity) WebFragment.this.getActivity()).incognitoMode) {
                        map.put("DNT", "1");
                        map.put("Referer", "");
                        map.put("Referrer-Policy", "no-referrer");
                    }

                    view.loadUrl(url, map);
                } else {
                    String showUrl;

                    try {
                        URL urlObj = new URL(url);
                        String base = urlObj.getProtocol() + "://" + urlObj.getHost();
                        String file = "";

                        if (urlObj.getFile() != null)
                            file = urlObj.getFile();

                        if (url.length() > base.length() + file.length() + 3) {
                            showUrl = base + "..." + file;
                        } else {
                            showUrl = url;
                        }
                    } catch (Exception ex) {
                        SpLog.logException(ex);
                        showUrl = url;
                    }

                    // The tab is cleared to about:blank before the error toast is shown, and the
                    // URL is logged as an exception.
                    webView.loadUrl("about:blank");
                    SpDialogs.showToast(WebFragment.this.getActivity(),
                            showUrl + " - " + getString(R.string.webview_error_unsafe_resource),
                            false, SpDialogs.ToastStyle.ERROR);
                    SpLog.logException(new Exception("SafetyNetImpl detect malicious URL: " + url));
                }
            }
            return true;
        }

        /**
         * Shows the refresh spinner only for a user swipe. It shows the progress bar and reports
         * the URL only for web URLs. notifyUrlStarted fires once for each new URL, because a
         * repeated start of the URL already held in lasturl returns early.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (Boolean.TRUE.equals(mSwipeRefreshLayout.getTag()))
                mSwipeRefreshLayout.setRefreshing(true);

            if (getActivity() == null)
                return;

            if (TextUtils.isEmpty(url))
                return;

            if (!UrlUtils.isWebUrl(url))
                return;

            progressBar.setVisibility(ProgressBar.VISIBLE);

            if (url.equals(getLastUrl()))
                return;

            setLastUrl(url);
            if (getActivity() != null) {
                ((WebActivity)getActivity()).notifyUrlStarted(url, WebFragment.this);
            }
        }

        /**
         * Marks the tab as loaded, turns the swipe gesture on or off by the current scroll
         * position, and hides the progress bar. Placeholder pages only get their message text. Web
         * pages have their markup sent to the theme parser and get the autofill scripts injected
         * 500 ms later.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            atLeastOnceLoaded = true;
            try {
                super.onPageFinished(view, url);
                removeRefreshListener();
                checkScroll(webView.getWebView().getScrollY());
                progressBar.setVisibility(View.GONE);
                if (getActivity() == null)
                    return;

                if (TextUtils.isEmpty(url))
                    return;

                // Switches the view to a white background once a page has finished; onCreateView
                // starts it transparent.
                getWebView().setBackgroundColor(ContextCompat.getColor(WebFragment.this.getActivity(), R.color.white));

                if (!UrlUtils.isWebUrl(url)) {
                    // The bundled empty page shows a prompt to enter a link. When an error message
                    // is pending in the error field, that message is shown once instead, and the
                    // field is cleared.
                    if (url.equals("file:///android_asset/empty.html")) {
                        String textForUser = getString(R.string.acc_enter_link);
                        if (!TextUtils.isEmpty(error)) {
                            textForUser = error;
                            error = null;
                        }

                        // Newlines become spaces and runs of spaces collapse to one. For example,
                        // "a\n  b" becomes "a   b", then "a  b", then "a b".
                        textForUser = textForUser.replace("\n", " ").trim();
                        while (textForUser.contains("  "))
                            textForUser = textForUser.replace("  ", " ").trim();

                        // Quote as a JS string literal so the text cannot break out of the script
                        String quotedText = JSONObject.quote(textForUser);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                            webView.evaluateJavascript("document.getElementById('text_input').innerHTML =" + quotedText + ";", null);
                        else
                            webView.loadUrl("javascript:document.getElementById('text_input').innerHTML =" + quotedText + ";");
                    }

                    return;
                }
                setLastUrl(url);

                SpLog.log("PAGE FINISHED: " + url);

                // A page that finishes before the previous page's injection has run cancels that
                // injection, so only the newest page gets scripts.
                if (stickyStartCallback != null) {
                    SpLog.log("STICKY START CANCELED");
                    webView.removeCallbacks(stickyStartCallback);
                    stickyStartCallback = null;
                }

                // Sends the whole <html> markup to CssJavaScriptInterface.processHTML. The bridge
                // name must match the one registered in onCreateView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    webView.evaluateJavascript("window.CssJavaScriptInterface.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');", null);
                else
                    webView.loadUrl("javascript:window.CssJavaScriptInterface.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");

                if (getActivity() != null) {
                    ((WebActivity) getActivity()).notifyTabAdapter();
                }

                // The icon is read once before scheduling and embedded in the script as a base64
                // PNG data URL in the variable logo.
                final String myLinkToIcon = ExtensionIconProviderKt.getExtensionIconBase64();
                stickyStartCallback = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Most specific domain script (longest host suffix, then longest path prefix) comes first
                            TreeMap<String, String> scripts = new TreeMap<>(new Comparator<String>() {
                                public final Collator collator = SortKt.getCollator();

                                // Orders a longer host first when one host ends with the other.
                                // For example, "mail.x.com" against "x.com" gives -1. Hosts that
                                // are equal by the collator, or unrelated, give 0.
                                public final int compareHosts(URL url1, URL url2) {
                                    String host1 = url1.getHost();
                                    String host2 = url2.getHost();

                                    if (collator.compare(host1, host2) == 0)
                                        return 0;

                                    if (host1.endsWith(host2)) {
                                        return -1;
                                    } else if (host2.endsWith(host1)) {
                                        return 1;
                                    }

                                    return 0;
                                }

                                // Orders a longer path first when one path starts with the other.
                                // For example, "/app/login" against "/app" gives -1. Equal or
                                // unrelated paths give 0.
                                public final int comparePaths(URL url1, URL url2) {
                                    String path1 = url1.getPath();
                                    String path2 = url2.getPath();

                                    if (collator.compare(path1, path2) == 0)
                                        return 0;

                                    if (path1.startsWith(path2)) {
                                        return -1;
                                    } else if (path2.startsWith(path1)) {
                                        return 1;
                                    }

                                    return 0;
                                }

                                // Strings equal by the collator give 0 at once. Otherwise host
                                // specificity decides, then path specificity. A malformed URL is
                                // logged and gives 0, which makes the TreeMap treat the two keys
                                // as one entry.
                                @Override
                                public int compare(String url1str, String url2str) {
                                    try {
                                        URL url1 = new URL(url1str);
                                        URL url2 = new URL(url2str);

                                        if (collator.compare(url1str, url2str) == 0)
                                            return 0;

                                        int compareHosts = compareHosts(url1, url2);
                                        if (compareHosts != 0)
                                            return compareHosts;

                                        int comparePaths = comparePaths(url1, url2);
                                        if (comparePaths != 0)
                                            return comparePaths;
                                    } catch (Exception ex) {
                                        SpLog.logException(ex);
                                    }

                                    return 0;
                                }
                            });

                            URL currentUrl = new URL(webView.getUrl());
                            for (String key : LegacyJSAutofil.DOMAIN_SCRIPTS.keySet()) {
                                String domain = key;
                                if (!domain.startsWith("http://") && !domain.startsWith("https://"))
                                    domain = "http://" + domain;

                                URL url = new URL(domain);

                                if (!currentUrl.getHost().endsWith(url.getHost()))
                                    continue;
                                if (!currentUrl.getPath().startsWith(url.getPath()))
                                    continue;

                                // Every matching key has a host that is a suffix of the current
                                // host and a path that is a prefix of the current path, so the
                                // comparator can order them all. Keys that differ only in scheme
                                // compare as 0, and the later put replaces the value.
                                scripts.put(domain, LegacyJSAutofil.DOMAIN_SCRIPTS.get(key));
                            }

                            // "lib_generic.js" is used when no domain key matches. Otherwise the
                            // first key holds the most specific host and path, and its script is
                            // used.
                            String script = "lib_generic.js";
                            if (!scripts.isEmpty())
                                script = scripts.get(scripts.firstKey());

                            // The libraries go in a fixed order: Android helpers, callbacks, the
                            // logo variable, the chosen site file, then the main library. The
                            // stickyStart call comes last, so it runs after everything it needs is
                            // defined. API 19 is KITKAT, the first level with evaluateJavascript.
                            if (Build.VERSION.SDK_INT >= 19)
                                webView.evaluateJavascript(LegacyJSAutofil.LIB_ANDROID_JS + "\n " +
                                        "" + LegacyJSAutofil.LIB_CALLBACK_JS + "\n " +
                                        "var logo=" + "\"data:image/png;base64," + myLinkToIcon + "\";" + "\n " +
                                        "" + LegacyJSAutofil.getAutoFillFileAsText(WebFragment.this.getActivity(), script) + "\n " +
                                        "" + LegacyJSAutofil.LIB_JS + "\n " +
                                        "stickyStart(\"\", \"\", \"false\");", null);
                            else
                                webView.loadUrl("javascript:" + LegacyJSAutofil.LIB_ANDROID_JS + "\n " +
                                        "" + LegacyJSAutofil.LIB_CALLBACK_JS + "\n " +
                                        "var logo=" + "\"data:image/png;base64," + myLinkToIcon + "\";" + "\n " +
                                        "" + LegacyJSAutofil.getAutoFillFileAsText(WebFragment.this.getActivity(), script) + "\n " +
                                        "" + LegacyJSAutofil.LIB_JS + "\n " +
                                        "stickyStart(\"\", \"\", \"false\");");

                            // Cleared after the run, so a later onPageFinished has nothing to
                            // cancel.
                            stickyStartCallback = null;
                        } catch (Exception ex) {
                            SpLog.logException(ex);
                        }
                    }
                };

                webView.postDelayed(stickyStartCallback, 500);
            } catch (Exception ex) {
                SpLog.logException(ex);
            }

            // Reached when the try block completes or throws, but not after its early returns. A
            // failure partway through therefore still refreshes the tab list.
            if (getActivity() != null) {
                ((WebActivity) getActivity()).notifyTabAdapter();
            }
        }

        /**
         * Failures of sub-resources such as images or scripts are ignored. Only main-frame errors
         * reach the error page path.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (!request.isForMainFrame())
                return;
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        /**
         * Formats headers for logging. For example, {"a": "1"} becomes "[a=1], ", and null keys or
         * values print as empty text.
         */
        public String mapToString(Map<String, String> map) {
            StringBuilder builder = new StringBuilder();

            for (String key : map.keySet()) {
                String value = map.get(key);
                builder.append("[");
                builder.append(key!= null?key:"");
                builder.append("=");
                builder.append(value!=null?value:"");
                builder.append("], ");
            }

            return builder.toString();
        }

        /**
         * Logs the method, URL and headers of both the request and the response, then leaves the
         * default handling unchanged.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            SpLog.logError("onReceivedHttpError: Request: `" + request.getMethod() + ":" + request.getUrl() + ":" + mapToString(request.getRequestHeaders()) + "`" +
                           " Response: `" + errorResponse.getStatusCode() + ":" + errorResponse.getReasonPhrase() + ":" + mapToString(errorResponse.getResponseHeaders()) + "`");

            super.onReceivedHttpError(view, request, errorResponse);
        }

        /**
         * Stops the refresh state, replaces the failed page with about:blank, and shows a toast
         * with the shortened URL and a localized message.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            removeRefreshListener();
            checkScroll(webView.getWebView().getScrollY());
            progressBar.setVisibility(View.GONE);

            webView.loadUrl("about:blank");

            String showUrl = failingUrl;
            try {
                URL urlObj = new URL(failingUrl);
                String base = urlObj.getProtocol() + "://" + urlObj.getHost();
                String file = "";

                if (urlObj.getFile() != null)
                    file = urlObj.getFile();

                // Uses the same shortening as the unsafe-URL toast. Here a URL that cannot be
                // parsed keeps failingUrl as it is.
                if (failingUrl.length() > base.length() + file.length() + 3) {
                    showUrl = base + "..." + file;
                }
            } catch (Exception ex) {
                SpLog.logException(ex);
            }

            // Maps WebViewClient's ERROR_* codes to string resources. Any code not listed gets the
            // general message.
            switch (errorCode) {
                case ERROR_FILE_NOT_FOUND: {
                    error = getString(R.string.webview_error_file_not_found);
                    break;
                }
                case ERROR_FILE: {
                    error = getString(R.string.webview_error_file);
                    break;
                }
                case ERROR_TOO_MANY_REQUESTS: {
                    error = getString(R.string.webview_error_too_many_requests);
                    break;
                }
                case ERROR_UNSAFE_RESOURCE: {
                    error = getString(R.string.webview_error_unsafe_resource);
                    break;
                }
                case ERROR_BAD_URL: {
                    error = getString(R.string.webview_error_bad_url);
                    break;
                }
                case ERROR_FAILED_SSL_HANDSHAKE: {
                    error = getString(R.string.webview_error_ssl_handshake);
                    break;
                }
                case ERROR_UNSUPPORTED_SCHEME: {
                    error = getString(R.string.webview_error_unsupported_scheme);
                    break;
                }
                case ERROR_REDIRECT_LOOP: {
                    error = getString(R.string.webview_error_redirect_loop);
                    break;
                }
                case ERROR_TIMEOUT: {
                    error = getString(R.string.webview_error_timeout);
                    break;
                }
                case ERROR_IO: {
                    error = getString(R.string.webview_error_io);
                    break;
                }
                case ERROR_CONNECT: {
                    error = getString(R.string.webview_error_connection);
                    break;
                }
                case ERROR_PROXY_AUTHENTICATION: {
                    error = getString(R.string.webview_error_proxy_auth);
                    break;
                }
                case ERROR_AUTHENTICATION: {
                    error = getString(R.string.webview_error_auth);
                    break;
                }
                case ERROR_UNSUPPORTED_AUTH_SCHEME: {
                    error = getString(R.string.webview_error_unsupported_auth_scheme);
                    break;
                }
                case ERROR_HOST_LOOKUP: {
                    error = getString(R.string.webview_error_host_lookup);
                    break;
                }
                default: {
                    error = getString(R.string.webview_error_general);
                    break;
                }
            }

            // The prefixed message stays in the error field after the toast. The next
            // onPageFinished for the bundled empty page copies it into the page and clears it.
            error = showUrl + " - " + error;

            SpDialogs.showToast(getActivity(), error, false, SpDialogs.ToastStyle.ERROR);
        }
    }

    public void setWebViewMessage(Message webViewMessage) {
        this.webViewMessage = webViewMessage;
    }

    // Chrome callbacks for the tab. The constructor hands the non-video layout, the video layout
    // and the view to MyWebChromeClient. The dialog overrides use lasttitle, the last title this
    // class stored, as their dialog title.
    public class StickyChromeClient extends MyWebChromeClient {
        public StickyChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, MyWebView webView) {
            super(nonVideoLayout, videoLayout, loadingView, webView);
        }

        /**
         * Every console message goes to the app log with its line number appended. ERROR goes to
         * the error log and all other levels to the info log. Returning true marks the message as
         * handled.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String stringLog = consoleMessage.message() + " -- line " + consoleMessage.lineNumber();

            switch (consoleMessage.messageLevel()) {
                case ERROR:
                    logErrorMessage(stringLog);
                    break;
                case DEBUG:
                case LOG:
                case TIP:
                case WARNING:
                default:
                    logInfoMessage(stringLog);
                    break;
            }

            return true;
        }

        public final void logInfoMessage(String message) {
            SpLog.log(message);
        }

        public final void logErrorMessage(String message) {
            SpLog.logError(message);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }

        /**
         * Keeps the title of web pages only, so dialog titles and the tab list never show titles
         * of placeholder or blank pages.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (getActivity() == null)
                return;

            if (TextUtils.isEmpty(view.getUrl()))
                return;

            if (!UrlUtils.isWebUrl(view.getUrl()))
                return;

            lasttitle = title;
            if (getActivity() != null) {
                ((WebActivity) getActivity()).notifyTabAdapter();
            }
        }

        /**
         * Gives WebView a temporary view for each new-window request. The temporary view's client
         * catches its first navigation, opens that URL in a new tab through WebActivity, and
         * destroys the temporary view on its next message loop turn.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            final WebActivity webActivity = (WebActivity) getActivity();
            OreoCompatibleWebView oreoCompatibleWebView = new MyWebView(webActivity);
            oreoCompatibleWebView.getSettings().setJavaScriptEnabled(true);
            oreoCompatibleWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    webActivity.openNewTab(url);
                    view.post(view::destroy);

                    return true;
                }
            });
            ((WebView.WebViewTransport)resultMsg.obj).setWebView(oreoCompatibleWebView.getWebView());
            // Sending the transport message finishes the window handoff, and returning true tells
            // WebView that a window was supplied.
            resultMsg.sendToTarget();

            return true;
        }

        /**
         * Each JS dialog here resolves its JsResult exactly once: OK confirms, while Close and
         * cancelling the dialog both cancel. For beforeunload, confirming lets the navigation
         * leave the page, and cancelling keeps the page.
         */
        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult jsResult) {
            final SPDialog dialog = new SPDialog(getActivity());
            dialog.setUseSPIcon(true);
            dialog.setStyle(3);
            dialog.setTitle(getLastTitle());
            dialog.setMessage(message);
            dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsResult.confirm();
                }
            });
            dialog.setNeutralButton(getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsResult.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    jsResult.cancel();
                }
            });

            dialog.show();

            return true;
        }

        /**
         * Both buttons and the cancel path end the page's alert() call. Returning true tells
         * WebView the app shows the dialog itself.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
            final SPDialog dialog = new SPDialog(getActivity());
            dialog.setUseSPIcon(true);
            dialog.setStyle(3);
            dialog.setTitle(getLastTitle());
            dialog.setMessage(message);
            dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsResult.confirm();
                }
            });
            dialog.setNeutralButton(getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsResult.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    jsResult.cancel();
                }
            });

            dialog.show();

            return true;
        }

        /**
         * OK makes the page's confirm() return true. Close or dismissing the dialog makes it
         * return false.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {
            final SPDialog dialog = new SPDialog(getActivity());
            dialog.setUseSPIcon(true);
            dialog.setStyle(1);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    jsResult.cancel();
                }
            });
            dialog.setTitle(getLastTitle());
            dialog.setMessage(message);
            dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsResult.confirm();
                }
            });
            dialog.setNeutralButton(getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsResult.cancel();
                }
            });

            dialog.show();

            return true;
        }

        /**
         * Pre-fills the field with the page's default value. OK or the Done key returns the typed
         * text to the page's prompt(). Close or dismissing cancels it, so prompt() returns null.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult jsResult) {
            final SPDialog dialog = new SPDialog(getActivity());
            dialog.setUseSPIcon(true);
            dialog.setStyle(0);
            dialog.setTitle(getLastTitle());
            dialog.setMessage(message);
            final AssetsFontEditText field = new AssetsFontEditText(getActivity());
            field.setBackgroundResource(0);
            field.setCustomHint(defaultValue);
            field.setText(defaultValue);
            dialog.addWidgetView(field);
            EditTextFocus.requestFocus(field);
            field.setImeOptions(EditorInfo.IME_ACTION_DONE);
            field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The Done key closes the dialog itself before confirming with the current
                    // text. Other editor actions return false and fall through to default
                    // handling.
                    if (KeyboardHandler.isDonePressed(v, actionId, event)) {
                        dialog.dismiss();
                        jsResult.confirm(field.getText().toString());
                        return true;
                    }

                    return false;
                }
            });
            dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsResult.confirm(field.getText().toString());
                }
            });
            dialog.setNeutralButton(getString(R.string.close), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jsResult.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    jsResult.cancel();
                }
            });

            dialog.show();

            return true;
        }

        /**
         * Updates the bar only for web URLs. At 100 the bar hides; any lower value shows it again.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (getActivity() == null)
                return;

            if(TextUtils.isEmpty(view.getUrl()))
                return;

            if(!UrlUtils.isWebUrl(view.getUrl()))
                return;

            progressBar.setProgress(newProgress);
            if(newProgress == 100){
                progressBar.setVisibility(View.GONE);
            }else{
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    // The injected fields must be filled before the clients use them. Injection happens here,
    // before onCreateView.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        InjectorKt.getAppInjector(context).inject(this);
    }

    // The fragment is retained across configuration changes. Its fields, including the cached view
    // and the WebView, outlive the activity instance.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    // Bridge object exposed to page JavaScript. WebView calls its methods on its JavaScript bridge
    // thread, not on the UI thread, which is why setActiveTabColor posts its UI updates back with
    // runOnUiThread.
    public class CssJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(final String s) {
            parseThemeColors(s);
        }
    }

    // Builds the tab UI on the first call and returns the cached view on later calls. It wires the
    // WebView settings, clients, long-press menu, downloads and JS bridges, and hands the view to
    // any pending new-window message.
    @Override
    @SuppressLint("AddJavascriptInterface")
    @TargetApi(11)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent. The cached view is detached from its old container, by
        // clearing all of that container's children, before it is returned.
        if (view != null) {
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup)view.getParent()).removeAllViews();
            }
            return view;
        }

        view = inflater.inflate(R.layout.fragment_web, null);
        View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = view.findViewById(R.id.videoLayout);
        progressBar = view.findViewById(R.id.progressBar);
        mSwipeRefreshLayout = view.findViewById(R.id.refresh);

        // The listener is attached but the gesture starts disabled. It is turned on later by
        // checkScroll, once the page is known to be at the top.
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.accent));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        removeRefreshListener();

        webView = view.findViewById(R.id.webView);
        webView.getWebView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                checkScroll(scrollY);
            }
        });

        WebSettings webSettings = webView.getSettings();

        final SharedPreferences prefs = SharedPreferencesProvider.getCustomSharedPreferences(getActivity());

        // Incognito tabs do not save passwords or form data. Other tabs do.
        if (((WebActivity) getActivity()).incognitoMode) {
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
        } else {
            webSettings.setSavePassword(true);
            webSettings.setSaveFormData(true);
        }

        // JavaScript window opening together with multiple-window support routes window.open and
        // target links into StickyChromeClient.onCreateWindow.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);

        // The clients are stored in fields as they are set, because canGoBack needs chromeClient
        // and getWebClient returns webClient.
        webView.setWebChromeClient(chromeClient = new StickyChromeClient(nonVideoLayout, videoLayout, null, webView));
        webView.setWebViewClient(webClient = new StickyWebClient());


        chromeClient.setOnToggledFullscreen(new MyWebChromeClient.ToggledFullscreenCallback() {
            // Remembers whether the navigation bar was already hidden when fullscreen began. On
            // exit, the bar is shown again only if this callback was the one that hid it.
            boolean isNavbarHidden = false;

            @Override
            public void toggledFullscreen(boolean fullscreen) {
                try {
                    WebActivity webActivity = (WebActivity) getActivity();
                    Window window = webActivity.getWindow();

                    if (fullscreen) {
                        isNavbarHidden = webActivity.isNavbarHidden();
                        if (!isNavbarHidden) {
                            webActivity.forcedHideNavBar();
                        }
                        // Keep screen on
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        if (!isNavbarHidden) {
                            webActivity.showNavBar();
                        }
                        // Discard keep screen on
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                } catch (Throwable ex) {
                    SpLog.logException(ex);
                }
            }
        });

        // Long press offers per-link actions, chosen by the type of element under the press. Other
        // element types return false, so the default long-press handling runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                    final WebView.HitTestResult result = webView.getHitTestResult();
                    final String url = result.getExtra();

                    switch (result.getType()) {
                        case WebView.HitTestResult.SRC_ANCHOR_TYPE: {
                            // go link in a new tab
                            SPDialog dialog = new SPDialog(getActivity());
                            dialog.setUseSPIcon(true);
                            dialog.setStyle(0);
                            // URLs longer than 30 characters are cut to their first 31 characters
                            // plus "...". For example, a 40-character link shows 34 characters.
                            dialog.setTitle(url.length() > 30 ? url.substring(0, 31) + "..." : url);
                            dialog.setItems(new CharSequence[]{getString(R.string.open_link_in_new_tab),
                                    getString(R.string.copy_link_url)},
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            switch (position) {
                                                case 0:
                                                    ((WebActivity)getActivity()).openNewTab(url);
                                                    break;
                                                case 1:
                                                    ClipboardUtils.copySimple(url, getActivity());
                                                    break;
                                            }
                                        }
                                    });
                            dialog.setNeutralButton(getString(R.string.close), null);
                            dialog.show();
                            return true;
                        }

                        // Plain anchors and image anchors get the same two choices as a source
                        // anchor: position 0 opens the link in a new tab and position 1 copies it.
                        case WebView.HitTestResult.ANCHOR_TYPE:
                        case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: {
                            SPDialog dialog = new SPDialog(getActivity());
                            dialog.setUseSPIcon(true);
                            dialog.setStyle(0);
                            dialog.setTitle(url.length() > 30 ? url.substring(0, 31) + "..." : url);
                            dialog.setItems(new CharSequence[]{getString(R.string.open_link_in_new_tab),
                                    getString(R.string.copy_link_url)},
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            switch (position) {
                                                case 0:
                                                    ((WebActivity)getActivity()).openNewTab(url);
                                                    break;
                                                case 1:
                                                    ClipboardUtils.copySimple(url, getActivity());
                                                    break;
                                            }
                                        }
                                    });
                            dialog.setNeutralButton(getString(R.string.close), null);
                            dialog.show();

                            return true;
                        }

                        // Images get three choices: download (0), open in a new tab (1) and copy
                        // the URL (2).
                        case WebView.HitTestResult.IMAGE_TYPE: {
                            SPDialog dialog = new SPDialog(getActivity());
                            dialog.setUseSPIcon(true);
                            dialog.setStyle(0);
                            dialog.setTitle(url.length() > 30 ? url.substring(0, 31) + "..." : url);
                            dialog.setItems(new CharSequence[]{getString(R.string.download_image),
                                    getString(R.string.open_link_in_new_tab),
                                    getString(R.string.copy_link_url)},
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            switch (position) {
                                                case 0:
                                                    download(url);
                                                    break;
                                                case 1:
                                                    ((WebActivity)getActivity()).openNewTab(url);
                                                    break;
                                                case 2:
                                                    ClipboardUtils.copySimple(url, getActivity());
                                                    break;
                                            }
                                        }
                                    });
                            dialog.setNeutralButton(getString(R.string.close), null);
                            dialog.show();

                            return true;
                        }

                        default:
                            return false;
                    }
                }
        });

        ((WebActivity)getActivity()).setSwipeListener(webView);

        // Every download WebView hands over is queued by URL alone. The user agent, content
        // disposition, MIME type and length are not passed on.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                download(url);
            }
        });

        // A new-window request made before this fragment had a view is completed here with this
        // fragment's WebView, then cleared, so it is sent only once.
        if (webViewMessage != null) {
            ((WebView.WebViewTransport)webViewMessage.obj).setWebView(webView.getWebView());
            webViewMessage.sendToTarget();
            webViewMessage = null;
        }

        // The two bridge names are the ones the page scripts call. "CssJavaScriptInterface" must
        // match the script injected in onPageFinished.
        jsInterface = new JSInterface(getActivity(), handler);
        webView.addJavascriptInterface(jsInterface, "StickyInterface");
        webView.addJavascriptInterface(new CssJavaScriptInterface(), "CssJavaScriptInterface");

        // The desktop preference switches the user agent and also turns on the wide viewport and
        // overview mode, so pages lay out at desktop width.
        boolean desktop_version = prefs.getBoolean("force_desktop_version", false);

        if (desktop_version) {
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36");
        } else {
            webSettings.setUserAgentString(UserAgentUtils.USER_AGENT_MOBILE);
        }

        webSettings.setUseWideViewPort(desktop_version);
        webSettings.setLoadWithOverviewMode(desktop_version);

        // Third-party cookies are accepted only outside incognito. The call exists from Lollipop
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!((WebActivity) getActivity()).incognitoMode)
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView.getWebView(), true);
            else
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView.getWebView(), false);
        }

        // In reader mode images are neither loaded automatically nor fetched from the network.
        if (prefs.getBoolean("reader_mode", false)) {
            webSettings.setLoadsImagesAutomatically(false);
            webSettings.setBlockNetworkImage(true);
        } else {
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setBlockNetworkImage(false);
        }

        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Gets the print service and a print adapter. A null adapter is logged as an exception,
        // and any throwable is caught so that view creation continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
                if (printAdapter == null) {
                    throw new Exception("Print adapter is NULL");
                }
            } catch (Throwable ex) {
                SpLog.logException(ex);
            }
        }

        return view;
    }

    // Goes back in history only when canGoBack allows it.
    public void onBack() {
        if (canGoBack())
            webView.goBack();
    }

    // Asks the chrome client first. When its onBackPressed returns true, the press counts as
    // handled there and history is not used. Because this check calls onBackPressed, calling
    // canGoBack already has that side effect.
    public boolean canGoBack() {
        return !(chromeClient.onBackPressed()) && webView.canGoBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getWebView() != null)
            getWebView().onResume();
    }

    // Pauses the WebView and asks it to free memory before the fragment pauses.
    @Override
    public void onPause() {
        if (getWebView() != null) {
            getWebView().onPause();
            getWebView().freeMemory();
        }
        super.onPause();
    }

    // Enables pull-to-refresh only within 1 dp of the top. For example, at density 3 the limit is
    // 3 px, so scrollY 3 enables it and 4 disables it.
    public final void checkScroll(int scrollY) {
        if (scrollY <= MiscMethods.dip2px(getActivity(), 1)) {
            setRefreshListener();
        } else {
            removeRefreshListener();
        }
    }

    // Enables the gesture and clears both the spinner and the swipe flag in the tag.
    public final void setRefreshListener() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setTag(null);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    // Disables the gesture and clears the spinner and the swipe flag. Both helpers do nothing
    // before the layout exists.
    public final void removeRefreshListener(){
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setTag(null);
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    // Callback given to JSInterface so bridge code can run JavaScript in the page and read its URL
    // and title. All WebView access is posted to the view's UI thread.
    public final CallbackInterface handler = new CallbackInterface() {
        @Override
        public void inject(final String js, long delayMillis) {
            getWebView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        getWebView().evaluateJavascript(js.replace("javascript:", ""), null);
                    else
                        getWebView().loadUrl(js);
                }
            }, delayMillis);
        }

        @Override
        public void inject(final String js) {
            WebFragment.this.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        getWebView().evaluateJavascript(js.replace("javascript:", ""), null);
                    else
                        getWebView().loadUrl(js);
                }
            });
        }

        @Override
        public String getUrl() {
            final MiscMethods.SimpleWrap isDone = new MiscMethods.SimpleWrap(false);
            final MiscMethods.SimpleWrap url = new MiscMethods.SimpleWrap(null);
            WebFragment.this.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    url.setValue(getWebView().getUrl());
                    isDone.setValue(true);
                }
            });

            while (!((Boolean)isDone.getValue()))
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    SpLog.logException(e);
                }
            return (String)url.getValue();
        }

        @Override
        public String getTitle() {
            final MiscMethods.SimpleWrap isDone = new MiscMethods.SimpleWrap(false);
            final MiscMethods.SimpleWrap title = new MiscMethods.SimpleWrap(null);
            WebFragment.this.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    title.setValue(getWebView().getTitle());
                    isDone.setValue(true);
                }
            });

            while (!((Boolean)isDone.getValue()))
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    SpLog.logException(e);
                }
            return (String)title.getValue();
        }
    };

    // Queues the URL with the system DownloadManager on mobile or Wi-Fi networks and shows a
    // notification when it completes. Any failure is logged, and then no toast is shown.
    public final void download(String url) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            try {
                int lastUrlSlash = url.lastIndexOf('/');
                String filename = url;

                if (lastUrlSlash != -1) {
                    filename = url.substring(lastUrlSlash + 1);
                }

                // If setting the destination or title fails, the error is logged and the request
                // is still queued with whatever settings were applied before the failure.
                final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                downloads.mkdirs();
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                request.setTitle(filename);
            } catch (Exception ex) {
                SpLog.logException(ex);
            }

            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);

            SpDialogs.showToast(getActivity(), getString(R.string.download_started),
                    false, SpDialogs.ToastStyle.INFO);
        } catch (Exception ex) {
            SpLog.logException(ex);
        }
    }

    public MyWebView getWebView() {
        return webView;
    }

    // Marks the load as user-started, so onPageStarted shows the spinner, then reloads.
    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setTag(true);
        reload();
    }

    // Before any page has finished, WebView may hold nothing to reload, so the activity is asked
    // to load its URL instead.
    public void reload() {
        if (atLeastOnceLoaded)
            webView.reload();
        else
            ((WebActivity)getActivity()).loadUrl();
    }

    public StickyWebClient getWebClient() {
        return webClient;
    }

    // Recycles an unused window message, pauses the inner WebView by reflection, and destroys it
    // before the fragment itself is destroyed.
    @Override
    public void onDestroy() {
        if (webViewMessage != null) {
            webViewMessage.recycle();
            webViewMessage = null;
        }

        if (webView != null) {
            try {
                Class.forName("android.webkit.WebView")
                        .getMethod("onPause")
                        .invoke(webView.getWebView());
            } catch (Exception ex) {
                SpLog.logException(ex);
            }
        }

        destroyWebView();
        super.onDestroy();
    }

    // Tears the view down in order: the script bridge first, then form data in incognito, history,
    // listeners and the loaded page. After that it detaches the view from its parent before
    // destroy() and clears the field. Any throwable is logged.
    public void destroyWebView() {
        if (webView != null) {
            try {
                webView.removeJavascriptInterface("StickyInterface");
                jsInterface.nullCallback();

                if (((WebActivity) getActivity()).incognitoMode) {
                    webView.clearFormData();
                }

                webView.clearHistory();
                webView.setDownloadListener(null);
                webView.setOnLongClickListener(null);
                webView.loadUrl("about:blank");

                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            } catch (Throwable ex) {
                SpLog.logException(ex);
            }
        }
    }

    public String getLastUrl() {
        return lasturl;
    }

    // Ignores updates while detached from an activity, and ignores empty or non-web URLs, so
    // lasturl always holds a web URL or stays null.
    public void setLastUrl(String url) {
        if (getActivity() == null)
            return;

        if (TextUtils.isEmpty(url))
            return;

        if (!UrlUtils.isWebUrl(url))
            return;

        lasturl = url;
    }

    // Last web page title, set by onReceivedTitle and used as the title of the JS dialogs.
    public String lasttitle = null;

    public String getLastTitle() {
        return lasttitle;
    }

    // Pending error text, stored with its shortened URL prefix by onReceivedError. The bundled
    // empty page shows it once and clears it.
    public String error = null;

    // Tab background color from the page's meta tags. It stays null when themes are off or no
    // usable color was found. colorText is set together with it.
    public Integer colorBG = null;

    public Integer colorText = null;

    public Integer getActiveTabColorBg() {
        return colorBG;
    }

    public Integer getActiveTabColorText() {
        return colorText;
    }

    // Always clears both colors first, so a null or empty color, or themes being off, leaves the
    // tab without a theme. A color is parsed, and text uses R.color.textColor when
    // ColorUtil.trueDarkColor returns true for it and R.color.textColor_blue otherwise. The action
    // bar refresh and URL notice run on the UI thread.
    public final void setActiveTabColor(String color) {
        colorText = null;
        colorBG = null;

        if (!((WebActivity)getActivity()).themesEnabled)
            return;

        if (!TextUtils.isEmpty(color)) {
            colorBG = Color.parseColor(color);

            colorText = ContextCompat.getColor(WebFragment.this.getActivity(), ColorUtil.trueDarkColor(colorBG) ? R.color.textColor : R.color.textColor_blue);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        ((WebActivity)getActivity()).updateActionBar();
                        ((WebActivity)getActivity()).notifyUrlStarted(webView.getUrl(), WebFragment.this);
                    }
                }
            });
        }
    }

    // Looks for a color inside <head>, trying three meta names in turn. The first value that
    // Color.parseColor accepts wins, and values it rejects are logged before the next name is
    // tried.
    public final void parseThemeColors(String docHtml) {
        // Lowercasing and turning single quotes into double quotes let one plain substring search
        // cover name='theme-color' and name="THEME-COLOR" alike.
        docHtml = docHtml.toLowerCase().replace("'", "\"");

        if (!docHtml.contains("<head>"))
            return;

        // Keeps only the text between the first <head> and the </head> that follows it.
        docHtml = docHtml.substring(docHtml.indexOf("<head>") + 6, docHtml.indexOf("</head>", docHtml.indexOf("<head>")+6));

        // Resets the colors first, so a page without a usable meta color drops the previous page's
        // theme.
        setActiveTabColor(null);
        if (docHtml.contains("name=\"theme-color\"")) {
            try {
                // Takes the text from after content= to the next ">". For example, <meta
                // name="theme-color" content="#3367d6"/> yields "#3367d6"/, and removing quotes
                // and slashes leaves #3367d6.
                String bgColor = docHtml.substring(docHtml.indexOf("content=", docHtml.indexOf("name=\"theme-color\"")) + 8, docHtml.indexOf(">", docHtml.indexOf("content=", docHtml.indexOf("name=\"theme-color\"")) + 8));
                bgColor = bgColor.replace("\"", "").replace("/", "").trim();
                Color.parseColor(bgColor);
                setActiveTabColor(bgColor);
                return;
            } catch (Exception ex) {
                SpLog.logException(ex);
            }
        }

        if (docHtml.contains("name=\"msapplication-navbutton-color\"")) {
            try {
                String bgColor = docHtml.substring(docHtml.indexOf("content=", docHtml.indexOf("name=\"msapplication-navbutton-color\"")) + 8, docHtml.indexOf(">", docHtml.indexOf("content=", docHtml.indexOf("name=\"msapplication-navbutton-color\"")) + 8));
                bgColor = bgColor.replace("\"", "").replace("/", "").trim();
                Color.parseColor(bgColor);
                setActiveTabColor(bgColor);
                return;
            } catch (Exception ex) {
                SpLog.logException(ex);
            }
        }

        if (docHtml.contains("name=\"apple-mobile-web-app-status-bar-style\"")) {
            try {
                String bgColor = docHtml.substring(docHtml.indexOf("content=", docHtml.indexOf("name=\"apple-mobile-web-app-status-bar-style\"")) + 8, docHtml.indexOf(">", docHtml.indexOf("content=", docHtml.indexOf("name=\"apple-mobile-web-app-status-bar-style\"")) + 8));
                bgColor = bgColor.replace("\"", "").replace("/", "").trim();
                Color.parseColor(bgColor);
                setActiveTabColor(bgColor);
            } catch (Exception ex) {
                SpLog.logException(ex);
            }
        }
    }

    // Forwards to jsInterface.test() when the bridge exists, and does nothing before onCreateView
    // or after teardown.
    public void startTest() {
        if (jsInterface != null)
            jsInterface.test();
    }
}
