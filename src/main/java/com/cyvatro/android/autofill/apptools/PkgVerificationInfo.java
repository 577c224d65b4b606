package com.cyvatro.android.autofill.apptools;

public class PkgVerificationInfo {

    public String getPkgName() {
        // Throwing null raises a NullPointerException, so every call fails.
        throw  null;
    }
}
