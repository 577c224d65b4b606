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
            HttpUrl site = HttpUrl.get(new URL(MiscMethods.getIDNUrl(url)).toURI().normalize().toURL());
            url = site.topPrivateDomain() != null ? site.topPrivateDomain() : site.host();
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
            HttpUrl site = HttpUrl.get(newUri.normalize().toURL());
            String normalize = site.topPrivateDomain() != null ? site.topPrivateDomain() : site.host();
            return !TextUtils.isEmpty(normalize) && !TextUtils.isEmpty(allowed.get(key)) && normalize.equals(allowed.get(key));
        } catch (Exception e) {
            SpLog.logException(e);
            return false;
        }
    }

    public void disallowAccess(String cls) {
        allowed.remove(cls);
    }
}
