package com.cyvatro.android.misc.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that can show a page's video full screen: the custom view the page offers goes
 * into videoLayout while nonVideoLayout is hidden, and back again on exit or on Back.
 */
public class MyWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    public final View nonVideoLayout;
    public final ViewGroup videoLayout;
    public final View loadingView;
    public final MyWebView webView;

    public boolean isVideoFullscreen = false;
    public View videoView;
    public CustomViewCallback videoViewCallback;
    public ToggledFullscreenCallback toggledFullscreenCallback;

    public MyWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, MyWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one full-screen view at a time; a second one is refused at once.
        if (isVideoFullscreen || videoLayout == null) {
            callback.onCustomViewHidden();
            return;
        }
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;

        if (nonVideoLayout != null) {
            nonVideoLayout.setVisibility(View.INVISIBLE);
        }
        videoLayout.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;

        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        if (nonVideoLayout != null) {
            nonVideoLayout.setVisibility(View.VISIBLE);
        }

        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        videoView = null;
        videoViewCallback = null;

        // Keys go to the page again, not to the removed video view.
        if (webView != null) {
            webView.requestFocus();
        }

        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * Leaves full-screen video if it is showing. Returns true when it did, so Back is used up.
     */
    public boolean onBackPressed() {
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
