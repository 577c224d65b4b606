/*
 * Answers two per-package questions for autofill: whether a package name is ignored and whether a
 * PkgInfo is allowed. Its fields are set by injection after construction.
 */
package com.cyvatro.android.autofill.apptools;

import android.app.Application;
import android.content.pm.PackageManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AppsList {

    @Inject
    public PackageManager packageManager;

    @Inject
    public Application context;

    @Inject
    public AppsList() {
    }

    /**
     * Exact, case-sensitive match on a single name; a null name gives false.
     */
    public boolean isPkgIgnored(String pkgName) {
        if ("com.eset.passwordmanager".equals(pkgName)) {
            return true;
        }
        return false;
    }

    public boolean isWhiteListed(PkgInfo pkgInfo) {
        return true;
    }
}
