/*
 * Works out a user agent string once and caches it in the static USER_AGENT. On non-Chromium
 * setups it first tries the WebSettings default agent, appending the WebView package version when
 * known, and then a reflective WebSettings constructor. After those it tries the http.agent system
 * property, and as a last resort a fixed mobile Safari string. getCurrentWebViewPackageInfo
 * supplies the version, through the public API on Android O and later or through reflection on
 * Lollipop and later.
 */
package com.cyvatro.android.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.logging.SpLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class UserAgentUtils {

    public static String USER_AGENT;
    /**
     * Computed when the class initializes, so the application context must exist by then; as a
     * side effect it also fills USER_AGENT.
     */
    public static final String USER_AGENT_MOBILE = getDefaultUserAgentString(CyvaTroApp.getAppContext());

    public static String getDefaultUserAgentString(Context context) {
        // A cached non-empty value skips every lookup.
        if (!TextUtils.isEmpty(USER_AGENT)) {
            return USER_AGENT;
        }

        try {
            if (!MiscMethods.isChromium()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // API 17
                    try {
                        PackageInfo info = getCurrentWebViewPackageInfo();
                        if (info != null) {
                            // Appends a slash and the WebView package's versionName to the
                            // platform default agent.
                            return USER_AGENT = WebSettings.getDefaultUserAgent(context) + "/" + info.versionName;
                        }
                        return USER_AGENT = WebSettings.getDefaultUserAgent(context);
                    } catch (Throwable ignored) {
                        SpLog.logException(ignored);
                    }
                }

                // Fall back to the hidden WebSettings constructor
                try {
                    // Uses the hidden (Context, WebView) constructor, passing a null WebView, to
                    // read a settings object's agent string.
                    Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                    constructor.setAccessible(true);
                    try {
                        WebSettings settings = constructor.newInstance(context, null);
                        return USER_AGENT = settings.getUserAgentString();
                    } finally {
                        // Accessibility is reset in finally, whether or not construction
                        // succeeded.
                        constructor.setAccessible(false);
                    }
                } catch (Throwable ex) {
                    SpLog.logException(ex);
                }
            }

            // Reached on Chromium setups, or when both WebSettings paths failed; an empty property
            // moves on to the fixed string.
            if (!TextUtils.isEmpty(System.getProperty("http.agent"))) {
                return USER_AGENT = System.getProperty("http.agent");
            }
        } catch (Throwable ex) {
            SpLog.logException(ex);
        }

        // Reached when every source failed or was empty; the value is cached, so later calls
        // return it directly.
        USER_AGENT = "Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1";
        return USER_AGENT;
    }

    public static PackageInfo getCurrentWebViewPackageInfo() {
        PackageInfo info = null;
        // On Android O and later the public API is tried first, and a null result falls through to
        // reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            info = WebView.getCurrentWebViewPackage();
            if (info != null) {
                return info;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                @SuppressLint("PrivateApi")
                Class<?> webViewFactory = Class.forName("android.webkit.WebViewFactory");
                Method method = webViewFactory.getMethod("getLoadedPackageInfo");
                // The static method is invoked with a null receiver. Any failure is logged and
                // leaves info null, in which case the caller omits the version suffix.
                info = (PackageInfo)method.invoke(null);
            } catch (Exception e) {
                SpLog.logException(e);
            }
        }
        return info;
    }
}
