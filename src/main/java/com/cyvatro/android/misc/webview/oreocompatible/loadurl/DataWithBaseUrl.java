/*
 * Holds the five arguments of a data load with a base URL, fixed at construction and kept in call
 * order, so the same call can be replayed into a replacement web view.
 */
package com.cyvatro.android.misc.webview.oreocompatible.loadurl;

/**
 * A loadDataWithBaseURL call, with its arguments as given.
 */
public class DataWithBaseUrl extends LoadUrl {
    private final String baseUrl;
    private final String data;
    private final String mimeType;
    private final String encoding;
    private final String historyUrl;

    /**
     * Neither baseUrl nor historyUrl is copied into currentUrl, which stays null until it is set.
     */
    public DataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.historyUrl = historyUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getData() {
        return data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public String getHistoryUrl() {
        return historyUrl;
    }
}
