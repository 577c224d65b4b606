/*
 * Immutable holder of a single package name, set once in the constructor and read through
 * getPkgName.
 */
package com.cyvatro.android.autofill.apptools;

public class PkgVerificationInfo {

    public final String pkgName;

    public PkgVerificationInfo(final String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }
}
