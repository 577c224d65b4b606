package com.cyvatro.android.autofill;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.autofill.windowmanager.WindowManagerHelper;
import com.cyvatro.android.misc.webview.oreocompatible.OreoCompatibleWebView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The autofill engine finds login forms by loading an HTML copy of the window into a hidden
 * WebView and running its detector script there. Robolectric's WebView runs no JavaScript, so the
 * test answers for that page: it waits for the engine's WebView to load the copy, lets the page
 * finish (the engine injects its scripts then) and reports back through the engine's
 * ValuesChangeListener what the script reports on a device: the page with the login form's text
 * and password inputs filled in.
 */
public final class FormDetectorPage {

    private FormDetectorPage() {
    }

    public static void answerLoginForm() throws Exception {
        WebView[] found = new WebView[1];
        Flow.waitFor(() -> (found[0] = loadedPage()) != null);
        ShadowWebView page = shadowOf(found[0]);
        page.performSuccessfulPageLoadClientCallbacks();
        Flow.idle(100);
        String html = page.getLastLoadDataWithBaseURL().data;
        String filled = html.replaceAll("(<input [^>]*type=\"(text|email|password)\"[^>]*value=\")\"", "$1filled\"");
        Object listener = page.getJavascriptInterface("ValuesChangeListener");
        listener.getClass().getMethod("onValueChanged", String.class).invoke(listener, filled);
        Flow.idle(100);
    }

    private static WebView loadedPage() {
        ShadowWindowManagerImpl windows = Shadow.extract(WindowManagerHelper.getInstance().wm);
        for (View view : windows.getViews()) {
            WebView web = view instanceof OreoCompatibleWebView ? ((OreoCompatibleWebView) view).getWebView() : null;
            if (web != null && shadowOf(web).getLastLoadDataWithBaseURL() != null) {
                return web;
            }
        }
        return null;
    }
}
