package com.cyvatro.android.misc.webview.oreocompatible.internal;

/**
 * Made by WebViewTerminationHandler when it starts. It holds nothing yet: a place for hooks that
 * drive a renderer crash by hand during testing.
 */
public class TestingTools {
}
