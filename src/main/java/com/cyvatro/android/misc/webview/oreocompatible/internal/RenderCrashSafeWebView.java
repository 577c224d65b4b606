package com.cyvatro.android.misc.webview.oreocompatible.internal;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvatro.android.misc.webview.oreocompatible.BlockUiListener;
import com.cyvatro.android.misc.webview.oreocompatible.loadurl.DataUrl;
import com.cyvatro.android.misc.webview.oreocompatible.loadurl.DataWithBaseUrl;
import com.cyvatro.android.misc.webview.oreocompatible.loadurl.LoadUrl;
import com.cyvatro.android.misc.webview.oreocompatible.loadurl.SimpleUrl;
import com.cyvatro.android.misc.webview.oreocompatible.webviewdata.WebViewConstructor;
import com.cyvatro.android.misc.webview.oreocompatible.webviewdata.WebViewDataHolder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A WebView that records how it was built, what it was told to load and the clients, listeners
 * and script interfaces it was given, so WebViewTerminationHandler can put an equal view in its
 * place when its renderer dies. Recorded values are keyed by getter name; the handler gives each
 * one back through the setter of the same name.
 */
public class RenderCrashSafeWebView extends WebView implements BlockUiListener {

    // Null while the WebView super constructor runs; every override below checks for that.
    private WebViewDataHolder webViewDataHolder;
    private final Map<String, Object> javascriptInterfaces = new LinkedHashMap<>();
    private boolean uiBlocked = false;

    public RenderCrashSafeWebView(Context context) {
        super(context);
        register(new WebViewConstructor(context, null, null, null, null));
    }

    public RenderCrashSafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        register(new WebViewConstructor(context, reusable(attrs), null, null, null));
    }

    public RenderCrashSafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        register(new WebViewConstructor(context, reusable(attrs), defStyleAttr, null, null));
    }

    public RenderCrashSafeWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        register(new WebViewConstructor(context, reusable(attrs), defStyleAttr, defStyleRes, null));
    }

    @SuppressWarnings("deprecation")
    public RenderCrashSafeWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        register(new WebViewConstructor(context, reusable(attrs), defStyleAttr, null, privateBrowsing));
    }

    /**
     * Attributes handed over by a layout inflater are its XML parser, which is closed once the
     * layout is built and cannot be read again; such a view is rebuilt without them (they only
     * carry the layout's id and sizes, which the parent gives the replacement anyway).
     */
    private static AttributeSet reusable(AttributeSet attrs) {
        return attrs instanceof XmlResourceParser ? null : attrs;
    }

    private void register(WebViewConstructor webViewConstructor) {
        webViewDataHolder = new WebViewDataHolder(webViewConstructor);
        WebViewTerminationHandler.INSTANCE.onCreateWebView(this);
    }

    /**
     * Takes a fresh reading of the scroll state and the WebSettings values, and of the URL the
     * view is on now, then returns the holder.
     */
    public WebViewDataHolder getWebViewDataHolder() {
        HashMap<String, Object> getters = webViewDataHolder.getWebViewGetters();
        getters.put("getScrollX", getScrollX());
        getters.put("getScrollY", getScrollY());
        getters.put("getVisibility", getVisibility());
        getters.put("getOverScrollMode", getOverScrollMode());
        getters.put("getScrollBarStyle", getScrollBarStyle());
        getters.put("isVerticalScrollBarEnabled", isVerticalScrollBarEnabled());
        getters.put("isHorizontalScrollBarEnabled", isHorizontalScrollBarEnabled());
        getters.put("getJavascriptInterfaces", new LinkedHashMap<>(javascriptInterfaces));

        try {
            webViewDataHolder.getWebSettingsGetters().putAll(readSettings(getSettings()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        LoadUrl loadUrl = webViewDataHolder.getLoadUrl();
        String url = getUrl();
        if (loadUrl != null && !TextUtils.isEmpty(url)) {
            loadUrl.setCurrentUrl(url);
        }
        return webViewDataHolder;
    }

    /**
     * Every WebSettings getter that has a one-argument setter of the same name, with its value.
     */
    public static HashMap<String, Object> readSettings(WebSettings settings) {
        HashMap<String, Object> values = new HashMap<>();
        for (Method getter : WebSettings.class.getMethods()) {
            String name = getter.getName();
            if (getter.getParameterTypes().length != 0 || getter.getReturnType() == void.class) {
                continue;
            }
            String property;
            if (name.startsWith("get")) {
                property = name.substring(3);
            } else if (name.startsWith("is")) {
                property = name.substring(2);
            } else {
                continue;
            }
            try {
                WebSettings.class.getMethod("set" + property, getter.getReturnType());
                values.put(name, getter.invoke(settings));
            } catch (Throwable e) {
                // no setter, or the platform refuses the getter: nothing to restore
            }
        }
        return values;
    }

    private void recordLoad(LoadUrl loadUrl) {
        if (webViewDataHolder != null) {
            webViewDataHolder.setLoadUrl(loadUrl);
        }
    }

    private void recordValue(String getterName, Object value) {
        if (webViewDataHolder != null) {
            webViewDataHolder.getWebViewGetters().put(getterName, value);
        }
    }

    @Override
    public void loadUrl(String url) {
        // Scripts run in the page that is there; they are not content to reload.
        if (url != null && !url.startsWith("javascript:")) {
            recordLoad(new SimpleUrl(url, null));
        }
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url != null && !url.startsWith("javascript:")) {
            recordLoad(new SimpleUrl(url, additionalHttpHeaders));
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        recordLoad(new DataUrl(data, mimeType, encoding));
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        recordLoad(new DataWithBaseUrl(baseUrl, data, mimeType, encoding, historyUrl));
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        if (webViewDataHolder != null) {
            webViewDataHolder.setWebViewClient(client);
        }
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        recordValue("getWebChromeClient", client);
        super.setWebChromeClient(client);
    }

    @Override
    public void setDownloadListener(DownloadListener listener) {
        recordValue("getDownloadListener", listener);
        super.setDownloadListener(listener);
    }

    @Override
    public void setFindListener(FindListener listener) {
        recordValue("getFindListener", listener);
        super.setFindListener(listener);
    }

    @Override
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        recordValue("getOnScrollChangeListener", listener);
        super.setOnScrollChangeListener(listener);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        recordValue("getOnTouchListener", listener);
        super.setOnTouchListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        recordValue("getOnLongClickListener", listener);
        super.setOnLongClickListener(listener);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
        super.addJavascriptInterface(object, name);
    }

    @Override
    public void removeJavascriptInterface(String name) {
        javascriptInterfaces.remove(name);
        super.removeJavascriptInterface(name);
    }

    /**
     * Adds every interface of the map; the counterpart of the "getJavascriptInterfaces" value,
     * used when a replacement view is set up.
     */
    public void setJavascriptInterfaces(Map<String, Object> interfaces) {
        for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
            addJavascriptInterface(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public void destroy() {
        WebViewTerminationHandler.INSTANCE.onDestroyWebView(this);
        super.destroy();
    }

    /**
     * While blocked, touches and keys are swallowed, so nothing reaches a page that is being
     * replaced.
     */
    @Override
    public void showBlockingUi() {
        uiBlocked = true;
    }

    @Override
    public void hideBlockingUi() {
        uiBlocked = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return uiBlocked || super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return uiBlocked || super.dispatchKeyEvent(event);
    }
}
