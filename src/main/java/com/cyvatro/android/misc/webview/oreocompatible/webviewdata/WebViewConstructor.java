package com.cyvatro.android.misc.webview.oreocompatible.webviewdata;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The arguments a web view was constructed with. An argument the chosen constructor did not take
 * is null, so a replacement can be built through the same constructor.
 */
public class WebViewConstructor {
    private final Context context;
    private final AttributeSet attrs;
    private final Integer defStyleAttr;
    private final Integer defStyleRes;
    private final Boolean privateBrowsing;

    public WebViewConstructor(Context context, AttributeSet attrs, Integer defStyleAttr, Integer defStyleRes, Boolean privateBrowsing) {
        this.context = context;
        this.attrs = attrs;
        this.defStyleAttr = defStyleAttr;
        this.defStyleRes = defStyleRes;
        this.privateBrowsing = privateBrowsing;
    }

    public Context getContext() {
        return context;
    }

    public AttributeSet getAttrs() {
        return attrs;
    }

    public Integer getDefStyleAttr() {
        return defStyleAttr;
    }

    public Integer getDefStyleRes() {
        return defStyleRes;
    }

    public Boolean getPrivateBrowsing() {
        return privateBrowsing;
    }
}
