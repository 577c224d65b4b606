package com.cyvatro.android.misc.webview.oreocompatible.loadurl;

import java.util.Map;

/**
 * A loadUrl call: the URL and the extra request headers, or null when none were given.
 */
public class SimpleUrl extends LoadUrl {
    private final String url;
    private final Map<String, String> additionalHttpHeaders;

    public SimpleUrl(String url, Map<String, String> additionalHttpHeaders) {
        this.url = url;
        this.additionalHttpHeaders = additionalHttpHeaders;
        setCurrentUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getAdditionalHttpHeaders() {
        return additionalHttpHeaders;
    }
}
