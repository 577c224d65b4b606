package com.cyvatro.android.apps;

import android.text.TextUtils;

public class MyDataHelper {

    /**
     * Turns an app's package name into the web link of the site it most likely belongs to: the
     * labels in reverse order as a host. For example, "com.example.mail" becomes
     * "http://mail.example.com", which matches stored accounts of example.com.
     */
    public static String packageToLink(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        final String[] labels = packageName.split("\\.");
        final StringBuilder host = new StringBuilder();
        for (int i = labels.length - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(labels[i])) {
                continue;
            }
            if (host.length() > 0) {
                host.append('.');
            }
            host.append(labels[i]);
        }
        return "http://" + host;
    }
}
