/*
 * Holds the three arguments of a data load, fixed at construction, so the same call can be
 * replayed into a replacement web view.
 */
package com.cyvatro.android.misc.webview.oreocompatible.loadurl;

/**
 * A loadData call, with its arguments as given.
 */
public class DataUrl extends LoadUrl {
    private final String data;
    private final String mimeType;
    private final String encoding;

    /**
     * Unlike SimpleUrl, this sets no currentUrl, so it stays null until it is set.
     */
    public DataUrl(String data, String mimeType, String encoding) {
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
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
}
