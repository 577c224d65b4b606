/*
 * Receives a URL found on a node. ElementParser ignores the boolean it returns.
 */
package com.cyvatro.android.autofill.windowtree;

public interface WebViewDataListener {
    boolean onUrlFound(final String url);
}
