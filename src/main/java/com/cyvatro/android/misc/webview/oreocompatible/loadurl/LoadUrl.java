package com.cyvatro.android.misc.webview.oreocompatible.loadurl;

/**
 * The last content a web view was told to load, kept so the same content can be loaded into a
 * replacement view. currentUrl is where the view had got to since, which may differ after
 * navigation.
 */
public abstract class LoadUrl {
    private String currentUrl;

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }
}
