/*
 * Loads the app's five native libraries through ReLinker once, during construction, and records
 * whether all of them succeeded; CyvaTroApp creates it in onCreate and exposes the result through
 * isAllLibsLoaded.
 */
package com.cyvatro.android;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.cyvatro.android.logging.SpLog;

import java.util.ArrayList;

public class NativeLibsLoader {

    public boolean isAllLibsLoaded = false;

    public NativeLibsLoader(Context ctx) {
        try {
            long timeStart = System.currentTimeMillis();

            ArrayList<String> libs = new ArrayList<>();
            libs.add("crashlyticsndk");
            libs.add("spc-wrapper");
            libs.add("spdb-wrapper");
            libs.add("spsl-wrapper");
            libs.add("unlocklib-wrapper");

            // Libraries load in list order; a failure that escapes loadLib ends the loop, so later
            // libraries are not tried and the flag stays false.
            for (String lib : libs) {
                loadLib(ctx, lib);
            }

            isAllLibsLoaded = true;

            SpLog.logError("ReLinker: libs loading time " + (System.currentTimeMillis() - timeStart) + "ms");
        } catch (Throwable t) {
            isAllLibsLoaded = false;
            SpLog.logException(t);
        }
    }

    public final void loadLib(Context ctx, String libName) {
        long timeStart = System.currentTimeMillis();

        try {
            // recursively() also loads the library's dependencies, and force() re-extracts it
            // instead of reusing an earlier copy.
            ReLinker.recursively().force().log(new ReLinker.Logger() {
                @Override
                public void log(String message) {
                    SpLog.logError("ReLinker: " + message);
                }
            }).loadLibrary(ctx, libName);
        } catch (UnsatisfiedLinkError e) {
            // When ReLinker cannot link, the platform loader is tried; its own
            // UnsatisfiedLinkError propagates to the constructor.
            SpLog.logException(e);
            System.loadLibrary(libName);
        }

        SpLog.logError("ReLinker: execution time " + (System.currentTimeMillis() - timeStart));
    }

    public boolean isAllLibsLoaded() {
        return isAllLibsLoaded;
    }
}
