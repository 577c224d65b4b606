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
        drainSerialExecutor();
        ShadowSpcJniApiImpl.reset();
        ShadowSpUnlockJniApiImpl.reset();
        com.selvalix.spdb.iface.ShadowSPDBInterfaceImpl.reset();
        ShadowNativeLibsLoader.reset();
        // The diagnostic logging (three taps on the splash) sets these for the process.
        com.cyvatro.android.CyvaTroApp.DEBUG = false;
        com.cyvatro.android.CyvaTroApp.log_path = null;
        com.selvalix.spdb.iface.SPDBInterfaceImpl.LOGGING = false;
        // The autofill engine's per-process caches and its overlay helper (bound to the old app).
        com.cyvatro.android.autofill.legacy.html.WindowTreeCache.analyzedHtmlsMap.clear();
        com.cyvatro.android.autofill.apptools.PkgInfoManager.pkgInfoHashMap.clear();
        com.cyvatro.android.autofill.legacy.AutofillAPICompetitiveManager.lastFilledAPI.clear();
        com.cyvatro.android.autofill.windowmanager.WindowManagerHelper.windowManagerHelper = null;
        com.cyvatro.android.autofill.apis.a11y.TemporaryDisabledWindows.clearAllTemporaryDisabled();
        // Each test is a fresh app process: the app starts up only while this is null.
        com.cyvatro.android.CyvaTroApp.ctx = null;
    }

    /**
     * SpDialogs.showToast holds AsyncTask's serial executor (the one AsyncTask.execute uses) until
     * the main looper has shown and hidden its toast; the app's onTerminate at the end of every
     * test shows one. The next test's looper reset would drop those messages and hold the executor
     * for the rest of the run, so the looper runs here until the executor is free (10 s at most).
     */
    private static void drainSerialExecutor() {
        try {
            Object serial = android.os.AsyncTask.SERIAL_EXECUTOR;
            java.lang.reflect.Field active = serial.getClass().getDeclaredField("mActive");
            java.lang.reflect.Field tasks = serial.getClass().getDeclaredField("mTasks");
            active.setAccessible(true);
            tasks.setAccessible(true);
            long end = System.currentTimeMillis() + 10_000;
            for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
                boolean busy;
                synchronized (serial) {
                    busy = active.get(serial) != null || !((Collection<?>) tasks.get(serial)).isEmpty();
                }
                quiet = busy ? 0 : quiet + 1;
                try {
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                } catch (Throwable t) {
                    // what the finished test left on the looper may fail; only the executor matters
                }
                Thread.sleep(20);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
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
