/*
 * Builds and caches PkgInfo records for installed packages from Android PackageManager data.
 * getPkgInfo derives a unique id from the package name, last update date, APK paths and uid, then
 * checks a static shared cache. On a miss it combines AppsList's ignore check with system, browser
 * and debuggable checks. PackageManager lookups catch and log exceptions, then fall back to
 * defaults instead of failing.
 */
package com.cyvatro.android.autofill.apptools;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.format.DateFormat;

import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.fragment.AndroidAppInfo;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.LRUMap;
import com.cyvatro.android.misc.MiscMethods;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javax.inject.Inject;
import javax.security.auth.x500.X500Principal;

public class PkgInfoManager {

    @Inject
    public Application ctx;

    @Inject
    public AppsList appsList;

    @Inject
    public PackageManager packageManager;

    @Inject
    public PackageManagerHelper packageManagerHelper;

    /**
     * Static, so every PkgInfoManager shares it, keyed by unique id. Each single call is
     * synchronized, but the containsKey and get pair in getPkgInfo are two separate calls.
     */
    public static final Map<String, PkgInfo> pkgInfoHashMap = Collections.synchronizedMap(new LRUMap<String, PkgInfo>(50));

    @Inject
    public PkgInfoManager() {
    }

    /**
     * Reads flags through ctx's PackageManager, not the injected one; any failure, such as an
     * unknown package, is logged and reported as not a system app.
     */
    public final boolean isSystemApp(final String pkg) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(pkg, 0);
            boolean isSystemPackage =  (ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            if (isSystemPackage) {
                return true;
            }
        } catch (Throwable th) {
            SpLog.logException(th);
        }
        return false;
    }

    /**
     * Linear, case-sensitive scan of the helper's preload browser list; returns true on the first
     * exact package name match.
     */
    public final boolean isBrowser(final String pkg) {
        for (AndroidAppInfo androidAppInfo : packageManagerHelper.getPreloadBrowsersList()) {
            if (androidAppInfo.getPackageName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    public PkgInfo getPkgInfo(final String pkg) {
        String uniquePkgId = getUniquePkgId(pkg);
        // Keyed by the unique id, so a package updated on another day, moved to a new path or
        // given another uid maps to a new entry, and the old entry is left in place.
        if (pkgInfoHashMap.containsKey(uniquePkgId)) {
            return pkgInfoHashMap.get(uniquePkgId);
        } else {
            PkgInfo pkgInfo = new PkgInfo(pkg, appsList.isPkgIgnored(pkg), isSystemApp(pkg), isBrowser(pkg), isDebuggable(pkg), getUniquePkgId(pkg));

            pkgInfoHashMap.put(uniquePkgId, pkgInfo);

            return pkgInfo;
        }
    }

    /**
     * Builds "<pkgId>-<update date>-<hash>", where the hash input is "<source path or split
     * list>-<uid>". The date uses the device's date-only format, so two updates on the same day
     * give the same date part. If both lookups fail, the date part becomes "null" and the hash
     * input becomes "null-[0]".
     */
    public final String getUniquePkgId(final String pkgId) {
        String fileSource = null;
        String installDate = null;
        String uid = "[0]";
        try {
            PackageInfo info = packageManager.getPackageInfo(pkgId, 0);
            installDate = DateFormat.getDateFormat(ctx).format(new Date(info.lastUpdateTime));
            ApplicationInfo ai = packageManager.getApplicationInfo(pkgId, 0);
            if (ai != null) {
                uid = String.valueOf(ai.uid);
                // On API 21 and up, when split APKs exist, their path list, e.g. "[/a.apk,
                // /b.apk]", is hashed in place of the base sourceDir.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ai.splitSourceDirs != null) {
                    fileSource = Arrays.asList(ai.splitSourceDirs).toString();
                } else {
                    fileSource = ai.sourceDir;
                }
            }
        } catch (Exception e) {
            SpLog.logException(e);
        }

        return pkgId + "-" + installDate + "-" + MiscMethods.getSHA256Hash(fileSource + "-" + uid);
    }

    /**
     * True if the manifest debuggable flag is set, or else if any signing certificate's subject
     * equals the default Android debug certificate name. Each step logs its own failure and moves
     * on, so errors give false.
     */
    public final boolean isDebuggable(final String packageName) {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = packageManager.getApplicationInfo(packageName, 0);
            if ((0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)))
                return true;
        } catch (Exception e) {
            SpLog.logException(e);
        }
        // try to get certificate
        try {
            // get signatures from package
            PackageInfo packinfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
            Signature signatures[] = packinfo.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < signatures.length; ++i) {
                ByteArrayInputStream stream = new ByteArrayInputStream(
                        signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate)
                        cf.generateCertificate(stream);
                if (cert.getSubjectX500Principal().equals(DEBUG_DN)) {
                    return true;
                }
            }
        } catch(Exception e) {
            SpLog.logException(e);
        }
        // debuggable is never reassigned, so this always returns false.
        return debuggable;
    }
}
