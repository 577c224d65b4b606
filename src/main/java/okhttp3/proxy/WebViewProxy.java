package okhttp3.proxy;

import android.webkit.WebView;

import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import com.cyvatro.android.logging.SpLog;

import java.util.concurrent.Executor;

/**
 * Points the app's web views at an HTTP proxy, or back to a direct connection when host is null.
 * The override is process-wide, so it is only sent when it changes. WebView providers without
 * proxy override support keep connecting directly.
 */
public class WebViewProxy {
    private static String currentRule = null;

    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private static final Runnable DONE = new Runnable() {
        @Override
        public void run() {
        }
    };

    public void setProxy(WebView view, String host, int port) {
        String rule = host == null ? null : host + ":" + port;
        synchronized (WebViewProxy.class) {
            if (rule == null ? currentRule == null : rule.equals(currentRule)) {
                return;
            }
            try {
                if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
                    SpLog.log("WebViewProxy: proxy override not supported");
                    return;
                }
                if (rule == null) {
                    ProxyController.getInstance().clearProxyOverride(DIRECT, DONE);
                } else {
                    ProxyController.getInstance().setProxyOverride(
                            new ProxyConfig.Builder().addProxyRule(rule).build(), DIRECT, DONE);
                }
                currentRule = rule;
            } catch (Throwable e) {
                SpLog.logException(e);
            }
        }
    }
}
