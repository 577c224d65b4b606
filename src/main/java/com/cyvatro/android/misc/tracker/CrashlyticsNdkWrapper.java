package com.cyvatro.android.misc.tracker;

/**
 * Makes sure the native crash-reporting library ("crashlyticsndk", loaded first by
 * NativeLibsLoader) can be used in this process before its kit is registered. Loading it again is
 * a no-op once it is loaded. A library that cannot be linked is reported as an Exception, so
 * TrackersWrapper registers Crashlytics without the NDK kit.
 */
public class CrashlyticsNdkWrapper {

    public CrashlyticsNdkWrapper() throws Exception {
        try {
            System.loadLibrary("crashlyticsndk");
        } catch (UnsatisfiedLinkError e) {
            throw new Exception("crashlyticsndk is not available", e);
        }
    }
}
