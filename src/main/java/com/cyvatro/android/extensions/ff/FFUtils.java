/*
 * Helpers for the browser packages listed in FF_PKGS. They find which of them are installed and
 * keep the stored list of enabled ones in step with that. They also prepare the extension file and
 * its landing page on external storage, open that page or the app's settings screen, and check one
 * storage permission. The enabled list lives in a private SharedPreferences file as a size key
 * plus one indexed key per entry. saveArray writes it, loadArray reads it and clearArray removes
 * it. loadArray first runs updateFirefoxEnabledApps, so every read prunes entries for browsers
 * that are no longer installed.
 */
package com.cyvatro.android.extensions.ff;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fragment.AndroidAppInfo;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.CustomStringSplitter;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class FFUtils {

    /**
     * These are package prefixes, not exact names: retrieveFirefoxList accepts any preloaded
     * browser whose package starts with one of them, ignoring case.
     */
    public static final String[] FF_PKGS = new String[]{"org.mozilla.firefox", "org.mozilla.fennec", "org.gnu.icecat", "mobi.browser.flashfox"};

    /**
     * Reconciles the stored enabled list with the installed matching browsers and updates each
     * stored app's per-app setting. Example: stored [a, b] with only a installed differs in count,
     * so the list keeps [a], setEnabledFF_X gets a true and b false, and [a] is saved back.
     */
    public static void updateFirefoxEnabledApps(Context context) {
        SettingsPref settingsPref = SettingsPref.getInstance();
        List<AndroidAppInfo> ffList = FFUtils.retrieveFirefoxList(context);
        SharedPreferences sp = SharedPreferencesProvider.getCustomSharedPreferences(context, "sticky_password_settings", Context.MODE_PRIVATE);
        // Reads the stored list directly rather than through loadArray, which would call this
        // method again.
        int ffApps = sp.getInt("enabled_ff_apps_size", 0);
        String ffAppsArray[] = new String[ffApps];
        for (int i = 0; i < ffApps; i++) {
            ffAppsArray[i] = sp.getString("enabled_ff_apps_" + i, null);
        }
        // Counts are compared first; the nested loop then compares installed names against stored
        // ones, and the method returns without writing anything when cont is still true.
        if (ffList.size() == ffAppsArray.length) {
            boolean cont = true;
            for (final AndroidAppInfo androidAppInfo : ffList) {
                for (String appName : ffAppsArray) {
                    if (!cont) {
                        break;
                    }
                    cont = androidAppInfo.getPackageName().equals(appName);
                }
            }
            if (cont) {
                return;
            }
        }
        // With no matching browser installed, every stored app is switched off and the whole
        // stored list is removed.
        if (ffList.size() == 0) {
            for (String appName : ffAppsArray) {
                settingsPref.setEnabledFF_X(appName, false);
            }
            clearFFEnabledApps(context);
            return;
        }
        List<String> ffListS = new ArrayList<>();
        for (final AndroidAppInfo androidAppInfo : ffList) {
            ffListS.add(androidAppInfo.getPackageName());
        }

        // list keeps only the stored names still installed, in stored order; installed apps that
        // were never stored are not added.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(ffAppsArray));
        HashSet<String> set = new HashSet<>(ffListS);
        list.retainAll(set);
        // Each previously stored app's setting becomes whether it is still installed.
        for (String appName : ffAppsArray) {
            settingsPref.setEnabledFF_X(appName, ffListS.contains(appName));
        }

        saveFFEnabledApps(list, context);
    }

    public static boolean isFirefoxInstalled(Context context) {
        return retrieveFirefoxList(context).size() > 0;
    }

    /**
     * Filters the package helper's preloaded-browsers list by lowercase prefix match against
     * FF_PKGS, lowercasing with the app locale. Example: a package that adds a suffix such as
     * _beta to a listed prefix matches. Any error is logged and whatever matched so far is
     * returned, so the result is never null.
     */
    static public List<AndroidAppInfo> retrieveFirefoxList(Context context) {
        // Retrieving firefox list
        List<AndroidAppInfo> preinstalledBrwsarAppList = new ArrayList<>();
        try {
            final List<AndroidAppInfo> allBrowsers = InjectorKt.getLegacyInjector().getPackageManagerHelper().getPreloadBrowsersList();
            for (final AndroidAppInfo androidAppInfo : allBrowsers) {
                for (String ffPkg : FF_PKGS) {
                    String currPackage = androidAppInfo.getPackageName().toLowerCase(CyvaTroApp.getLocale());
                    String firefoxPackage = ffPkg.toLowerCase(CyvaTroApp.getLocale());
                    if (currPackage.startsWith(firefoxPackage)) {
                        preinstalledBrwsarAppList.add(androidAppInfo);
                    }
                }
            }
        } catch (Throwable throwable) {
            SpLog.logException(throwable);
        }

        return preinstalledBrwsarAppList;
    }

    /**
     * getXPI wraps its failures with code 0 and install2Mozilla with code 1, keeping only the
     * cause's message.
     */
    public static class FFException extends Exception {

        public final int code;

        public FFException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Rebuilds a hidden folder, named '.' plus the app package, under external storage. It copies
     * the version-matched extension there as ff_android.xpi together with the page, stylesheet and
     * logo, then returns a file Uri for the HTML page. Any failure, including a missing asset or
     * unwritable storage, is logged and rethrown as FFException code 0.
     */
    public static Uri getXPI(Context context, String packageName) throws Exception {
        try {
            if (context == null) {
                // A null context falls back to the application context.
                context = CyvaTroApp.getAppContext();
            }
            List<String> filesToExtract = new ArrayList<String>() {{
                add("AndroidFirefoxPlugin.html");
                add("AndroidFirefoxPlugin.css");
                add("logo.png");
            }};

            // Fallback major version when the browser version cannot be read; it selects the newer
            // extension.
            int num = 57;
            Uri actionPage = null;
            File dstDir = new File(Environment.getExternalStorageDirectory() + File.separator + "." + context.getPackageName());
            // The folder is deleted and recreated, so no file from an earlier run remains.
            if (dstDir.exists()) {
                MiscMethods.deleteRecursive(dstDir);
            }
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }
            try {
                PackageInfo pinfo = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
                SpLog.logError("Pkg " + packageName + " " + pinfo.versionName + "/" + pinfo.versionCode);
                // Example: versionName 68.0.2 gives 68, which is at least 57 and picks
                // ff_android_new.xpi, while 52.9 picks the old one. A missing package or a
                // non-numeric first part leaves num at 57.
                num = Integer.valueOf(CustomStringSplitter.splitString(pinfo.versionName, ".")[0]);
            } catch (Exception ex) {
                SpLog.logException(ex);
            }

            String xpyFile = num >= 57 ? "ff_android_new.xpi" : "ff_android_old.xpi";
            // Whichever asset is chosen, it is written under the single name ff_android.xpi.
            File dstFile = new File(dstDir, "ff_android.xpi");

            if (dstFile.exists()) {
                dstFile.delete();
            }
            try (InputStream isXPI = context.getAssets().open(xpyFile);
                 FileOutputStream fos = new FileOutputStream(dstFile)) {
                MiscMethods.fastCopy(isXPI, fos);
            }

            for (String fileToExtract : filesToExtract) {
                dstFile = new File(dstDir, fileToExtract);

                if (dstFile.exists()) {
                    dstFile.delete();
                }
                try (InputStream in = context.getAssets().open(fileToExtract);
                     FileOutputStream fos = new FileOutputStream(dstFile)) {
                    MiscMethods.fastCopy(in, fos);
                }

                // Only the HTML page's Uri is returned; the other copied files sit beside it in
                // the same folder.
                if (fileToExtract.equals("AndroidFirefoxPlugin.html")) {
                    actionPage = Uri.fromFile(dstFile);
                }
            }

            return actionPage;
        } catch (Throwable e) {
            SpLog.logException(e);
            throw new FFException(0, e.getMessage());
        }
    }

    @SuppressLint("NewApi")
    public static void install2Mozilla(Activity activity, String ffPkg, Uri pageUri) throws Throwable {
        try {
            // On API 24 and later a StrictMode method is called by reflection before the file Uri
            // is sent; a failure there is only logged and the launch still proceeds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception ex) {
                    SpLog.logException(ex);
                }
            }

            Intent activityIntent = activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(ffPkg);

            activityIntent.setAction(Intent.ACTION_VIEW);
            activityIntent.setDataAndType(pageUri, "text/html");
            Bundle extras = new Bundle();
            extras.putBoolean("new_window", true);
            activityIntent.putExtras(extras);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            SpLog.logError(MiscMethods.intentToString(activityIntent));

            activity.startActivity(activityIntent);
        } catch (Throwable e) {
            SpLog.logException(e);
            throw new FFException(1, e.getMessage());
        }
    }

    /**
     * Reports whether packageName holds READ_EXTERNAL_STORAGE when it requests that permission and
     * its protection is not normal. A package requesting no permissions counts as granted. In
     * every other case, errors included, the result rests only on the API level check at the end.
     */
    @SuppressLint("NewApi")
    public static boolean isPermissionGranted(Context context, String packageName) {
        boolean isPermissionEnabled = false;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return true;
            }
            final int N = info.requestedPermissions.length;
            for (int i = 0; i < N; i++) {
                final String permission = info.requestedPermissions[i];
                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    PermissionInfo permInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                    System.out.println(permission + " " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? permInfo.getProtection() : permInfo.protectionLevel));
                    // On API 28 and later getProtection gives the base protection level; older
                    // releases read protectionLevel directly.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                            permInfo.getProtection() != PermissionInfo.PROTECTION_NORMAL : permInfo.protectionLevel != PermissionInfo.PROTECTION_NORMAL)) {
                        // The flag at the same index as the permission tells whether it is
                        // currently granted.
                        return (info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0;
                    }
                }
            }
        } catch (Throwable e) {
            SpLog.logException(e);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Permissions are granted at install time (for pre-API 23 devices).
            isPermissionEnabled = true;
        }

        return isPermissionEnabled;
    }

    /**
     * Tries three settings screens in order and opens the first whose intent resolves, returning
     * true; each attempt has its own try, so a failure moves on to the next. Returns false when
     * none resolves.
     */
    public static boolean openFFSettings(Activity activity, String ffPkg) {
        AndroidAppUtils appUtils = InjectorKt.getLegacyInjector().getAndroidAppUtils();
        try {
            Intent settings = new Intent();
            settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // First choice: the system details page for ffPkg.
            settings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            settings.setData(Uri.fromParts("package", ffPkg, null));
            if (appUtils.intentCanBeResolved(settings)) {
                activity.startActivity(settings);
                return true;
            }
        } catch (Throwable throwable) {
            SpLog.logException(throwable);
        }

        // Meizu specific
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", ffPkg);
            if (appUtils.intentCanBeResolved(intent)) {
                activity.startActivity(intent);
                return true;
            }
        } catch (Throwable throwable) {
            SpLog.logException(throwable);
        }

        try {
            // Last resort: the general application list, not tied to any package.
            final Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (appUtils.intentCanBeResolved(intent)) {
                activity.startActivity(intent);
                return true;
            }
        } catch (Throwable throwable) {
            SpLog.logException(throwable);
        }

        return false;
    }

    /**
     * Stores the list under the enabled_ff_apps prefix, replacing any previous entries.
     */
    public static void saveFFEnabledApps(List<String> ffEnabledList, Context context) {
        saveArray(ffEnabledList.toArray(new String[ffEnabledList.size()]), "enabled_ff_apps", context);
    }

    /**
     * Layout: arrayName_size holds the count and arrayName_0 to arrayName_{n-1} hold the entries.
     * Example: an old list of 3 overwritten by 1 entry leaves only _size=1 and _0, because the
     * clear removes _1 and _2 first.
     */
    public static void saveArray(String[] array, String arrayName, Context context) {
        // need to clear before save to don't have in sp some old values which not reused
        clearArray(arrayName, context);

        SharedPreferences sp = SharedPreferencesProvider.getCustomSharedPreferences(context, "sticky_password_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(arrayName + "_size", array.length);
        for (int i = 0; i < array.length; i++) {
            editor.putString(arrayName + "_" + i, array[i]);
        }
        editor.apply();
    }

    /**
     * Returns a mutable copy, so callers can change it without touching the stored data.
     */
    public static List<String> loadFFEnabledApps(Context context) {
        return new ArrayList<>(Arrays.asList(loadArray("enabled_ff_apps", context)));
    }

    public static String[] loadArray(String arrayName, Context context) {
        // Reconciles the enabled browser list before every read, whatever arrayName is. apply has
        // already updated the in-memory preferences, so the read below sees the pruned values.
        updateFirefoxEnabledApps(context);
        SharedPreferences sp = SharedPreferencesProvider.getCustomSharedPreferences(context, "sticky_password_settings", Context.MODE_PRIVATE);
        int size = sp.getInt(arrayName + "_size", 0);
        String[] array = new String[size];
        for (int i = 0; i < size; i++) {
            // An index missing from storage yields null in that slot.
            array[i] = sp.getString(arrayName + "_" + i, null);
        }
        return array;
    }

    public static void clearFFEnabledApps(Context context) {
        clearArray("enabled_ff_apps", context);
    }

    /**
     * The stored size decides which indexed keys are removed; keys beyond that size are left in
     * place.
     */
    public static void clearArray(String arrayName, Context context) {
        SharedPreferences sp = SharedPreferencesProvider.getCustomSharedPreferences(context, "sticky_password_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int size = sp.getInt(arrayName + "_size", 0);
        editor.remove(arrayName + "_size");
        for (int i = 0; i < size; i++) {
            editor.remove(arrayName + "_" + i);
        }
        editor.apply();
    }
}
