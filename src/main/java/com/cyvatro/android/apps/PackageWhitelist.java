/*
 * Decides whether a package name is this app's own or falls under one of the apps returned by
 * FFUtils.loadFFEnabledApps. Each call builds a fresh list of patterns: the app's own package name
 * as an exact entry, and each loaded name with a .* suffix. It then tests the input against the
 * patterns in order and returns true on the first match.
 */
package com.cyvatro.android.apps;

import android.text.TextUtils;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.extensions.ff.FFUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks whether a package is this app or one of the apps with FF enabled.
 */
public class PackageWhitelist {

    public static boolean isPackageInWhiteList(String packageName) {
        // A null or empty name returns false before any app lookup is done.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        final List<String> packages = new ArrayList<>();
        packages.add(CyvaTroApp.getAppContext().getPackageName());

        final List<String> lst = FFUtils.loadFFEnabledApps(CyvaTroApp.getAppContext());
        for (String app : lst) {
            // For example, a loaded name a.b becomes a.b.*. That pattern matches a.b and a.b.c but
            // not a.bc, because the prefix test adds the dot back after stripping the suffix.
            packages.add(app.concat(".*"));
        }

        for (String pkg : packages) {
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }

            boolean isEqual;
            if (pkg.endsWith(".*")) {
                final String base = pkg.substring(0, pkg.length() - 2);
                isEqual = packageName.equals(base) || packageName.startsWith(base + ".");
            } else {
                isEqual = packageName.equals(pkg);
            }
            if (isEqual) {
                return true;
            }
        }

        return false;
    }

}
