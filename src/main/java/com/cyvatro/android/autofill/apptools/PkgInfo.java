/*
 * Immutable snapshot of one package for autofill: its name, the unique id PkgInfoManager caches it
 * under, and ignore and browser flags, all fixed at construction.
 */
package com.cyvatro.android.autofill.apptools;

public class PkgInfo {

    public final String uniquePkgId;
    public final String pkg;
    public final boolean isIgnoredPkg;
    public final boolean isBrowser;

    public PkgInfo(final String pkg, boolean isIgnoredPkg, final boolean isSystemApp, final boolean isBrowser, final boolean isDebuggable, final String uniquePkgId) {
        this.pkg = pkg;
        this.uniquePkgId = uniquePkgId;
        this.isIgnoredPkg = isIgnoredPkg;
        this.isBrowser = isBrowser;
    }

    public String getUniquePkgId() {
        return uniquePkgId;
    }

    public boolean isPkgIgnored() {
        return isIgnoredPkg;
    }

    public boolean isBrowser() {
        return isBrowser;
    }

    public String getPkgName() {
        return pkg;
    }

    @Override
    public String toString() {
        // Prints the unique id rather than the package name, e.g. "{ <id>, browser: true,
        // isPkgIgnored: false}".
        return "{ " + getUniquePkgId() + ", browser: " +  isBrowser() + ", isPkgIgnored: " + isPkgIgnored() + "}";
    }
}
