package com.cyvatro.android.misc.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvatro.android.misc.webview.oreocompatible.OreoCompatibleWebView;

/**
 * The app's web view. Touches reach the inner web view, not this frame, so touch and long-press
 * listeners set here are passed on to the inner view, with this frame as the view they report.
 */
public class MyWebView extends OreoCompatibleWebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnTouchListener(final OnTouchListener listener) {
        super.setOnTouchListener(listener);
        if (getWebView() != null) {
            getWebView().setOnTouchListener(listener == null ? null : new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return listener.onTouch(MyWebView.this, event);
                }
            });
        }
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
        if (getWebView() != null) {
            getWebView().setOnLongClickListener(listener == null ? null : new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onLongClick(MyWebView.this);
                }
            });
        }
    }
}
