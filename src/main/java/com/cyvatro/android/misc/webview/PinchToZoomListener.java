/*
 * Callback pair marking when a pinch zoom gesture starts and ends.
 */
package com.cyvatro.android.misc.webview;

public interface PinchToZoomListener {
    void zoomingStarted();
    void zoomingEnded();
}
