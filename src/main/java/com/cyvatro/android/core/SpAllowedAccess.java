package com.cyvatro.android.core;

import android.content.Context;
import android.text.TextUtils;

import com.cyvatro.android.extensions.ff.FFUtils;
import com.cyvatro.android.extensions.ff.WSServer;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.HttpUrl;

/**
 * Grants form filling access only to callers from the enabled apps list
 */
public class SpAllowedAccess {

    public final HashMap<String, String> allowed = new HashMap<>();

    public void allowAccess(Context context, String checkCaller, String url) {
        try {
            url = registrableDomain(new URL(MiscMethods.getIDNUrl(url)).toURI().normalize().toURL());
        } catch (Exception e) {
            SpLog.logException(e);
        }

        ArrayList<String> list = new ArrayList<>();
        for (String ff : FFUtils.loadFFEnabledApps(context)) {
            list.add(ff.concat(".*"));
        }

        if (check(list, checkCaller))
            allowed.put(WSServer.class.getName(), url);
    }

    private boolean check(ArrayList<String> apis, String checkCaller) {
        for (String allowApi : apis) {
            if (allowApi.endsWith(".*")) {
                allowApi = allowApi.substring(0, allowApi.length() - 2);
                if (checkCaller.equals(allowApi) || checkCaller.startsWith(allowApi + "."))
                    return true;
            } else if (checkCaller.equals(allowApi))
                return true;
        }
        return false;
    }

    public boolean isAllowAccess(String key) {
        return allowed.containsKey(key);
    }

    /**
     * Return TRUE if Extension is allowed for domain and FALSE for third party domains
     */
    public boolean isAllowForUrl(String key, String checkUrl) {
        try {
            checkUrl = MiscMethods.getIDNUrl(checkUrl);
            URL uri = new URL(checkUrl);
            URI newUri = uri.toURI();
            String normalize = registrableDomain(newUri.normalize().toURL());
            return !TextUtils.isEmpty(normalize) && !TextUtils.isEmpty(allowed.get(key)) && normalize.equals(allowed.get(key));
        } catch (Exception e) {
            SpLog.logException(e);
            return false;
        }
    }

    /**
     * The domain a site is registered under, by the public suffix list; the host itself for an IP
     * address or a host that is a public suffix.
     */
    private static String registrableDomain(URL url) {
        HttpUrl site = HttpUrl.get(url);
        String domain = site.topPrivateDomain();
        return domain != null ? domain : site.host();
    }

    public void disallowAccess(String cls) {
        allowed.remove(cls);
    }
}
