package com.cyvatro.android.misc.webview.oreocompatible;

/**
 * Told when a web view is being swapped for a fresh one, so it can keep the user from acting on
 * a page that is about to go away, and when the swap is over.
 */
public interface BlockUiListener {
    void showBlockingUi();

    void hideBlockingUi();
}
