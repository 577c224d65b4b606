/*
 * Boots the application process. On the first onCreate in the main process it stores itself in the
 * static ctx, patches input-method and clipboard leaks, loads native libraries, builds the Dagger
 * component and injects its managers, installs security providers, starts connection receivers and
 * discovery, and registers activity lifecycle callbacks. Static helpers such as getAppContext,
 * getLocale and isAllLibsLoaded read the static ctx and libsLoader, so they only give useful
 * results after onCreate has run. Memory callbacks feed checkLowRamMemory, which logs, tracks,
 * throttles a warning toast and requests garbage collection. The biometric library gets a logger
 * that mirrors its messages to SpLog and, when DEBUG is set and storage permissions are held, to a
 * file in the public Downloads directory.
 */
package com.cyvatro.android;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import androidx.multidex.MultiDex;

import com.eset.passwordmanager.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.cyvatro.android.autofill.AutofillManager;
import com.cyvatro.android.callbacks.LegacyJSAutofil;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.di.AndroidModule;
import com.cyvatro.android.di.AppComponent;
import com.cyvatro.android.di.AppComponentLegacy;
import com.cyvatro.android.di.DaggerAppComponent;
import com.cyvatro.android.dialogs.DialogContextProvider;
import com.cyvatro.android.filechooser.FileUtils;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.tracker.CrashReportHandler;
import com.cyvatro.android.misc.tracker.TrackersWrapper;
import com.cyvatro.android.misc.webview.oreocompatible.WebViewWatcher;
import com.cyvatro.android.notifications.SpNotificationManager;
import com.cyvatro.android.permissions.PermissionUtils;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.biometric.BiometricPromptCompat;
import com.cyvatro.biometric.logging.Logger;
import com.cyvatro.localsync.discovery.Discovery;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.OkUrlFactory;

public class CyvaTroApp extends Application {
    /**
     * Gates the biometric file log; nothing in this class assigns it, so it stays false unless set
     * elsewhere.
     */
    public static boolean DEBUG;

    static {
        // Enable vector drawables loaded from resources below API 21
        if (Build.VERSION.SDK_INT < 21) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

        // Prefer the IPv4 stack on the google_sdk emulator
        if ("google_sdk".equals(Build.PRODUCT)) {
            System.setProperty("java.net.preferIPv6Addresses", "false");
            System.setProperty("java.net.preferIPv4Stack", "true");
        }
    }

    /**
     * Set in onCreate of the main process only; it stays null in the ProcessPhoenix restart
     * process, where getAppContext throws and getLocale would dereference null.
     */
    public static CyvaTroApp ctx;
    /**
     * Null until onCreate constructs it; isAllLibsLoaded treats null as not loaded.
     */
    public static NativeLibsLoader libsLoader;
    public static String log_path;

    /**
     * Time in milliseconds of the last low-memory toast; 0 means none yet, so the first low-RAM
     * check always passes the 30-second throttle.
     */
    public long lowMemoryDetected = 0;

    @Inject
    public SpAppManager spAppManager;
    @Inject
    public SpcManager spcManager;
    @Inject
    public SharedItemManager sharedItemManager;
    @Inject
    public Discovery discovery;
    @Inject
    public SpNotificationManager spNotificationManager;
    @Inject
    public Connection connection;
    @Inject
    public DialogContextProvider dialogContextProvider;

    /**
     * Built in onCreate and also returned as the AppComponentLegacy by getLegacyInjector, so
     * AppComponent must extend that interface.
     */
    public AppComponent appComponent;

    @Deprecated
    public static CyvaTroApp getAppContext() {
        // Throws instead of returning null so callers fail at once when used before onCreate or in
        // the restart process.
        if (ctx == null)
            throw new RuntimeException("CyvaTroApp is NULL");
        return ctx;
    }

    @Override
    public void attachBaseContext(Context context) {
        SpLog.log("CyvaTroApp.attachBaseContext");
        super.attachBaseContext(context);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded when setup code first touches them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stops the setup from running twice when ctx is already set.
        if (ctx != null) {
            return;
        }

        // The ProcessPhoenix restart process skips all setup, leaving ctx, libsLoader and the
        // injected fields unset.
        if (ProcessPhoenix.isPhoenixProcess(this)) {
            SpLog.log("CyvaTroApp.onCreate-Process: ProcessPhoenix");
            return;
        }
        SpLog.log("CyvaTroApp.onCreate-Process: CyvaTro");

        // Assigned before the rest of setup so code called below, such as the clipboard leak fix
        // and getAppContext inside loadJs, sees a non-null instance.
        ctx = this;

        // Fix memory leaks
        fixMemoryLeaks();

        // Load native libs
        libsLoader = new NativeLibsLoader(this);

        AndroidThreeTen.init(this);

        // Building and injecting the component fills the @Inject fields; every use of
        // spNotificationManager, connection, discovery and dialogContextProvider below depends on
        // this order.
        appComponent = DaggerAppComponent.builder().androidModule(new AndroidModule(this)).build();
        appComponent.inject(this);

        // Security providers are installed before OkUrlFactory and the trackers are set up, so
        // network code created afterwards sees the providers placed at the top of the list.
        ProviderTools.initProviders();
        OkUrlFactory.setURLStreamHandlerFactory();
        new TrackersWrapper(this);

        AutofillManager.checkRelevantAutofill(this);

        spNotificationManager.initNotificationsPreferences();
        connection.initConnectionReceivers();

        // Marks the cache directory as a group so the system clears it as a whole under storage
        // pressure; a failure is only logged so startup goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                StorageManager storageManager = getSystemService(StorageManager.class);
                storageManager.setCacheBehaviorGroup(getCacheDir(), true);
            } catch (Exception e) {
                SpLog.logException(e);
            }
        }

        discovery.startWatch();

        SpLog.log("Registering lifecycle handler");

        // dialogContextProvider tracks started activities; checkLowRamMemory later asks it for a
        // context to show its toast.
        registerActivityLifecycleCallbacks(dialogContextProvider);
        registerActivityLifecycleCallbacks(new WebViewWatcher());
        initBiometric();
        SpLog.log("CyvaTroApp.onCreate finished");

        // Runs last; the script preload runs as a background task so onCreate does not wait for
        // it.
        loadJs();
    }

    /**
     * Gives the biometric library a logger that always forwards to SpLog and, when the file stream
     * is available, also appends formatted lines to biometricLog.txt.
     */
    public final void initBiometric() {
        BiometricPromptCompat.init(ctx, new Logger() {
            // Opened lazily on first use and reused for every later write.
            public PrintStream printStream;

            public final PrintStream getPrintStream() {
                try {
                    ArrayList<String> permissions = new ArrayList<String>();
                    permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    // Rechecked on every call before the cached stream is returned, so losing
                    // DEBUG or either permission stops file writes even after the stream exists.
                    if (!DEBUG || !PermissionUtils.hasSelfPermissions(ctx, permissions)) {
                        return null;
                    }

                    if (printStream != null) {
                        return printStream;
                    }

                    File extStorageDownDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (!extStorageDownDir.exists()) {
                        extStorageDownDir.mkdirs();
                    }

                    // Any previous log is removed before the stream is opened, so each process run
                    // starts with an empty file.
                    File log_file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "biometricLog.txt");
                    if (log_file.exists()) {
                        log_file.delete();
                    }

                    printStream = new PrintStream(log_file);
                    return printStream;
                } catch (Throwable e) {
                    SpLog.logException(e);
                    return null;
                }
            }

            public final void writeLine(boolean error, String... messages) {
                try {
                    PrintStream printStream = getPrintStream();
                    if (printStream != null) {
                        // Example: writeLine(true, "a", "b") appends "BiometricPromptCompat: LOGE:
                        // a, b" followed by a newline.
                        printStream
                                .append("BiometricPromptCompat: ")
                                .append(error ? "LOGE: " : "LOGI: ")
                                .append(TextUtils.join(", ", messages))
                                .append("\n");
                        // Flushed after each line so the file is up to date if the process dies.
                        printStream.flush();
                    }
                } catch (Throwable e) {
                    SpLog.logException(e);
                }
            }

            public final void writeLineException(Throwable t, String... messages) {
                try {
                    PrintStream printStream = getPrintStream();
                    if (printStream != null) {
                        printStream
                                .append("BiometricPromptCompat: ")
                                .append("LOGException: ")
                                .append(TextUtils.join(", ", messages))
                                .append("\n");
                        t.printStackTrace(printStream);
                        printStream.flush();
                    }
                } catch (Throwable e) {
                    SpLog.logException(e);
                }
            }

            @Override
            public void log(String... message) {
                SpLog.log("BiometricPromptCompat: " + TextUtils.join(", ", message));
                writeLine(false, message);
            }

            @Override
            public void logError(String... message) {
                SpLog.logError("BiometricPromptCompat: " + TextUtils.join(", ", message));
                writeLine(true, message);
            }

            @Override
            public void logException(Throwable t) {
                SpLog.logException(t);
                // The throwable's message becomes the text, so the file line reads
                // "BiometricPromptCompat: LOGException: BiometricPromptCompat: <message>".
                writeLineException(t, "BiometricPromptCompat: " + t.getMessage());
            }

            @Override
            public void logException(Throwable t, String... message) {
                SpLog.logException("BiometricPromptCompat: " + TextUtils.join(", ", message), t);
                writeLineException(t, message);
            }
        });
    }

    @Override
    public void onLowMemory() {
        // Both memory callbacks run the same check before passing on to the framework.
        checkLowRamMemory();
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        checkLowRamMemory();
        super.onTrimMemory(level);
    }

    /**
     * Computes free system RAM and free native heap as rounded percentages. At 5% or below either
     * one is logged and tracked. Low RAM also shows a toast at most once every 30 seconds, and
     * either case triggers five System.gc requests.
     */
    public final void checkLowRamMemory() {
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // Example: availMem 150 MB of totalMem 4000 MB gives 100*150/4000 = 3.75, rounded to
            // 4, which is low; the double cast avoids integer division.
            double availableMemoryInProcent = Math.round(100 * memoryInfo.availMem / (double) memoryInfo.totalMem);
            // The system's own lowMemory flag marks RAM as low even when the percentage is above
            // 5.
            boolean isLowRam = memoryInfo.lowMemory || availableMemoryInProcent <= 5;

            // Example: 3 MB free of a 64 MB heap gives 4.69, rounded to 5, which is still low
            // because the test is <= 5. If both sizes are 0 the division gives NaN, which
            // Math.round turns into 0, so that also counts as low.
            double freeNativeInPercents = Math.round(100 * Debug.getNativeHeapFreeSize() / (double) Debug.getNativeHeapSize());
            boolean isLowNative = freeNativeInPercents <= 5;

            if (isLowRam || isLowNative) {
                SpLog.log("CyvaTroApp free RAM: " + FileUtils.getReadableFileSize(memoryInfo.availMem) + " (" + availableMemoryInProcent + "%)" + " isLowMemory: " + memoryInfo.lowMemory + " free NativeHeap: " + FileUtils.getReadableFileSize(Debug.getNativeHeapFreeSize()) + " (" + freeNativeInPercents + "%)");
                TrackersWrapper.trackLowMemory(memoryInfo.availMem, availableMemoryInProcent, Debug.getNativeHeapFreeSize(), freeNativeInPercents);
            }

            // Only low RAM, not low native heap, shows the toast, and only after 30 seconds since
            // the last one; the timestamp is updated before showing.
            if (isLowRam && ((System.currentTimeMillis() - lowMemoryDetected) >= TimeUnit.SECONDS.toMillis(30))) {
                lowMemoryDetected = System.currentTimeMillis();
                // Uses the started activity's context when there is one and falls back to the
                // application otherwise.
                ContextWrapper topContext = getDialogContextProvider().getStartedActivityContext();
                SpDialogs.showToast(topContext == null ? CyvaTroApp.getAppContext() : topContext, getString(R.string.low_memory_warning, String.valueOf(availableMemoryInProcent)), true, SpDialogs.ToastStyle.WARNING);
            }

            if (isLowRam || isLowNative) {
                for (int i = 0; i < 5; i++) {
                    System.gc();
                }
            }
        } catch (Throwable t) {
            // Any failure, including a null dialog context provider in the restart process, is
            // logged and swallowed so the memory callbacks never throw.
            SpLog.logException(t);
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other code, or any throwable from the
     * check, gives false.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            return resultCode == ConnectionResult.SUCCESS;
        } catch (Throwable t) {
            SpLog.logException(t);
            return false;
        }
    }


    /**
     * Called early in onCreate, after ctx is set, because the clipboard fix passes ctx to the
     * manager's factory method.
     */
    public final void fixMemoryLeaks() {
        fixSamsungClipboardUIManagerLeak();
        IMMLeaks.fixFocusedViewLeak(this);
    }

    /*
     * Creates Samsung's ClipboardUIManager singleton with the application context.
     */
    @SuppressLint("PrivateApi")
    public final void fixSamsungClipboardUIManagerLeak() {
        try {
            if (!MiscMethods.isSamsung()) {
                return;
            }
            // The class is looked up by name through reflection and getInstance is static, so
            // invoke gets a null receiver; if the class or method is missing the exception is only
            // logged.
            Class<?> clz = Class.forName("android.sec.clipboard.ClipboardUIManager");
            Method method = clz.getDeclaredMethod("getInstance", Context.class);
            method.invoke(null, ctx);
        } catch (Throwable t) {
            SpLog.logException(t);
        }
    }

    @Override
    public void onTerminate() {
        // Closes the connection receivers and resets the crash handler before WebView is disabled.
        connection.close();
        CrashReportHandler.setupCrashHandler(this, false, null);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WebView.disableWebView();
        }

        super.onTerminate();
    }

    @Deprecated
    public SpAppManager getSpAppManager() {
        // Throws when injection has not run, as in the restart process where onCreate returns
        // early.
        if (spAppManager == null) {
            throw new SpUnexpectedStateException("spAppManager is NULL");
        }
        return spAppManager;
    }

    @Deprecated
    public DialogContextProvider getDialogContextProvider() {
        return dialogContextProvider;
    }

    /**
     * Uses the first configured locale and falls back to Locale.getDefault when the list is empty
     * or its first entry is null; it reads ctx, so it needs onCreate to have run.
     */
    public static Locale getLocale() {
        LocaleListCompat localeListCompat = ConfigurationCompat
                .getLocales(ctx.getResources().getConfiguration());

        Locale locale = localeListCompat.isEmpty()
                ? Locale.getDefault()
                : localeListCompat.get(0);

        return locale == null ? Locale.getDefault() : locale;
    }

    public final void loadJs() {
        // Skips the background load when LegacyJSAutofil.LIB_JS is already set.
        if (LegacyJSAutofil.LIB_JS == null) {
            MiscMethods.executeTask(new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... voids) {
                    LegacyJSAutofil.preLoadJS(getAppContext());
                    return null;
                }
            });
        }
    }

    /**
     * False when the loader was never created or any library failed to load.
     */
    public static boolean isAllLibsLoaded() {
        return libsLoader != null && libsLoader.isAllLibsLoaded();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public AppComponentLegacy getLegacyInjector() {
        return appComponent;
    }

}
