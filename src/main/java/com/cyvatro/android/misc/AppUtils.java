/*
 * Wipes the app's own data directory and can restart the process afterwards.
 * clearApplicationDataAndRestart checks the database path, runs deleteAppData, then relaunches.
 * deleteAppData sends each top-level entry of the data dir through deleteFile, which in force mode
 * keeps whitelisted names and routes shared-preference folders to deleteSharedPreference. Each
 * file removal ends in forcedDelete, which falls back to a shell rm located through
 * findPathForBinary. Without force mode, system-level clearing follows the file pass. Failures
 * inside these steps are caught and logged.
 */
package com.cyvatro.android.misc;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

public class AppUtils {
    /**
     * Names are lowercased and matched with contains, so entries work as lowercase substrings; for
     * example, a file named Firebase_Cache is kept because it contains firebase.
     */
    public static List<String> filesWhiteList = new ArrayList<>();

    @Inject
    public Application context;
    @Inject
    public Provider<SpAppManager> appManagerProvider;
    @Inject
    public ActivityManager activityManager;
    @Inject
    public AlarmManager alarmManager;

    static {
        filesWhiteList.add("databases");
        filesWhiteList.add("google");
        filesWhiteList.add("firebase");
        filesWhiteList.add("crashlytics");
        filesWhiteList.add("fabric");
        filesWhiteList.add("chuck");
        filesWhiteList.add("lib");
    }

    @Inject
    public AppUtils() {
    }

    public void clearApplicationDataAndRestart(Intent intent, boolean forceClear) {
        // If the database path is missing, nothing is deleted and no restart happens.
        File cache = new File(SPDBManager.getPath(context));
        if (!cache.exists()) {
            return;
        }
        deleteAppData(forceClear);

        ProcessPhoenix.triggerRebirth(context, intent);
    }

    public final void deleteAppData(boolean forceClear) {
        try {
            // Resolves the app's private data directory from its package info, so every top-level
            // entry under it is visited.
            File dir = new File(context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir);
            SpLog.log("Try to delete all content in " + dir);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteFile(file, forceClear);
                    }
                }
            }
        } catch (Throwable e) {
            SpLog.logException(e);
        }
        // Without force mode, the file pass is followed by the ActivityManager call and a pm clear
        // command for this package. Each of these fails independently and is only logged.
        if (!forceClear) {
            if (Build.VERSION_CODES.KITKAT >= Build.VERSION.SDK_INT) {
                try {
                    activityManager.clearApplicationUserData();
                } catch (Throwable e) {
                    SpLog.logException(e);
                }
            }
            try {
                String packageName = context.getPackageName();
                Runtime runtime = Runtime.getRuntime();
                String command = "pm clear " + packageName;
                runtime.exec(command);
            } catch (Exception e) {
                SpLog.logException(e);
            }
        }
    }

    /**
     * Recursively empties and deletes preference files. For a file, the name up to its last dot is
     * the preferences name, so settings.xml opens settings. Its entries are removed and committed
     * synchronously before the file is deleted. A name without a dot makes substring throw, which
     * is caught and logged.
     */
    public final void deleteSharedPreference(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        try {
            if (file.isDirectory()) {
                for (String dir : file.list()) {
                    deleteSharedPreference(new File(file, dir));
                }
            } else {
                String fileName = file.getName();
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                SharedPreferences preferences = SharedPreferencesProvider.getCustomSharedPreferences(
                        context, fileName, Context.MODE_PRIVATE);
                Map<String, ?> prefAll = preferences.getAll();
                SharedPreferences.Editor editor = preferences.edit();
                Set<String> keys = prefAll.keySet();
                for (String key : keys) {
                    editor.remove(key);
                }
                editor.clear();
                editor.commit();
            }
            forcedDelete(file);
        } catch (Exception e) {
            SpLog.logException(e);
        }
    }

    /**
     * Deletes a file or walks a directory tree. In force mode, directories whose names contain
     * custom_sharedpreferences are left alone, those containing shared_pref go to
     * deleteSharedPreference, and any entry matching the whitelist is kept with its subtree.
     * Directories are emptied but not removed themselves, since forcedDelete runs only for files.
     */
    public final void deleteFile(File file, boolean forceClear) {
        if (file == null || !file.exists()) {
            return;
        }
        try {
            if (forceClear) {
                if (file.isDirectory()) {
                    if (file.getName().contains("custom_sharedpreferences")) {
                        // this one has special agresive clear process "deleteSharedPreference" below
                        return;
                    }
                    if (file.getName().contains("shared_pref")) {
                        deleteSharedPreference(file);
                        return;
                    }
                }
                // The whitelist is checked again at each level of recursion. For example, in
                // files/firebase_cache only the firebase_cache subtree is kept, while the rest of
                // files is deleted.
                String name = file.getName().toLowerCase();
                boolean skip = false;
                for (String fileContentToSkip : filesWhiteList) {
                    if (name.contains(fileContentToSkip)) {
                        skip = true;
                        break;
                    }
                }
                if (skip) {
                    SpLog.log("Skip file " + file);
                    return;
                }
            }
            if (file.isDirectory()) {
                // file.list() can return null; the resulting exception is caught and logged, and
                // the rest of this directory is abandoned.
                for (String dir : file.list()) {
                    deleteFile(new File(file, dir), forceClear);
                }
            } else {
                forcedDelete(file);
            }
        } catch (Exception e) {
            SpLog.logException(e);
        }
    }

    /**
     * Returns as soon as File.delete succeeds. Otherwise it pipes a recursive rm for the path into
     * a shell and waits for that shell to exit. If no sh is found, the command cannot start and
     * the exception is logged.
     */
    public static void forcedDelete(File file) {
        try {
            if (file.delete()) {
                return;
        }
        } catch (Throwable e) {
            SpLog.logException(e);
        }
        try {
            String command = findPathForBinary("sh") + " -";
            Process process = Runtime.getRuntime().exec(command);
            DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());

            // Each single quote becomes '\'' so the quoting cannot close early; for example, a'b
            // is written as 'a'\''b'.
            try {
                // Quote the path so the shell treats it as a single argument
                outputStream.writeBytes("rm -f -r '" + file.getAbsolutePath().replace("'", "'\\''") + "'\n");
            } catch (Exception e) {
                // ignore
            }
            // exit ends the shell after the rm line, so waitFor can return.
            outputStream.writeBytes("exit\n");
            outputStream.close();
            process.waitFor();
            process.destroy();
        } catch (Throwable e) {
            SpLog.logException(e);
        }
    }

    /**
     * Returns the first candidate that exists, is executable and is not a directory, in this fixed
     * order. For example, /system/bin/sh is returned when /sbin/sh is absent, and null when none
     * qualifies.
     */
    public static String findPathForBinary(String prog) {
        for (String p : new String[]{"/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/"}) {
            File file = new File(p + prog);
            if (file.exists() && !file.isDirectory() && file.canExecute()) {
                return p + prog;
            }
        }
        return null;
    }
}
