/*
 * Stands in for the library loading of com.cyvatro.android.NativeLibsLoader. The native libraries
 * it loads (crashlyticsndk, spc-wrapper, spdb-wrapper, spsl-wrapper, unlocklib-wrapper) cannot be
 * had in this build; the classes that call into them are shadowed instead (ShadowSpcJniApiImpl,
 * ShadowSpslJniApiImpl, ShadowSpUnlockJniApiImpl, ShadowMkTimeShift and the database's shadow),
 * so there is nothing to load and each library counts as loaded. System.loadLibrary itself cannot
 * be shadowed, hence loadLib. A test may name one library in missingLib to see the app without it.
 */
package com.cyvatro.stubs.shadows;

import android.content.Context;

import com.cyvatro.android.NativeLibsLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = NativeLibsLoader.class, isInAndroidSdk = false)
public class ShadowNativeLibsLoader {

    /** A library that fails to load, as on a device without it; only tests of that case set it. */
    public static String missingLib;

    @Resetter
    public static void reset() {
        missingLib = null;
    }

    @Implementation
    protected void loadLib(Context ctx, String libName) {
        if (libName.equals(missingLib)) {
            throw new UnsatisfiedLinkError("dlopen failed: library \"lib" + libName + ".so\" not found");
        }
    }
}
