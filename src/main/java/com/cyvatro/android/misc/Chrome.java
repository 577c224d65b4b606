package com.cyvatro.android.misc;

/**
 * The package names the Chrome browser is published under, stable release first.
 */
public class Chrome {

    public static final String STABLE = "com.android.chrome";
    public static final String BETA = "com.chrome.beta";
    public static final String DEV = "com.chrome.dev";
    public static final String CANARY = "com.chrome.canary";

    public static String[] getPackages() {
        return new String[]{STABLE, BETA, DEV, CANARY};
    }
}
