/*
 * Not a stand-in itself: it runs the @Resetter methods of the native stand-ins in this folder
 * between tests, and clears the app's once-per-process start flag, as a new process would. Robolectric calls resetters only through the ShadowProviders it finds with
 * ServiceLoader, so this class is named in
 * META-INF/services/org.robolectric.internal.ShadowProvider of the test resources. The shadows
 * themselves are registered in robolectric.properties (shadows=), so none are provided here.
 */
package com.cyvatro.stubs.shadows;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class NativeStandInShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        ShadowSpcJniApiImpl.reset();
        ShadowSpUnlockJniApiImpl.reset();
        com.selvalix.spdb.iface.ShadowSPDBInterfaceImpl.reset();
        // Each test is a fresh app process: the app starts up only while this is null.
        com.cyvatro.android.CyvaTroApp.ctx = null;
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
