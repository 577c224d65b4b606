/*
 * Finds the package name of the app in front and looks up its PkgInfo. On API 21 and later it
 * reads the foreground process, falling back to the most recently used app in the last hour of
 * usage stats; older versions read the top running task. A blank result or one missing from the
 * preloaded app list becomes "android", so getAppFromTop never returns null.
 */
package com.cyvatro.android.fab

import android.app.ActivityManager
import android.app.Application
import android.app.usage.UsageStatsManager
import android.os.Build
import android.text.TextUtils
import com.cyvatro.android.CyvaTroApp
import com.cyvatro.android.apps.PackageManagerHelper
import com.cyvatro.android.autofill.apptools.PkgInfo
import com.cyvatro.android.autofill.apptools.PkgInfoManager
import com.cyvatro.android.fragment.AndroidAppInfo
import com.cyvatro.android.logging.SpLog
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class TopAppTools @Inject constructor(){

    /**
     * Fallback package returned when nothing usable is detected; on API 21+ it also counts as no
     * real app.
     */
    private val DEFAULT_PACKAGE = "android"

    @Inject
    lateinit var context: Application

    @Inject
    lateinit var packageManagerHelper: PackageManagerHelper

    @Inject
    lateinit var pkgInfoManager: PkgInfoManager

    @Inject
    lateinit var activityManager : ActivityManager

    fun getTopAppInfo() : PkgInfo {
        val packageName = getAppFromTop()
        return pkgInfoManager.getPkgInfo(packageName)
    }

    fun getAppFromTop(): String {
        var packageName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivePackagesPostSDK21()
        } else {
            getActivePackagesPreSDK21()
        }

        // Example: "com.Example.Mail" matches a list entry "com.example.mail" and the list's
        // spelling is returned; an unlisted package yields "android".
        if (packageName.isNullOrBlank()) {
            packageName = DEFAULT_PACKAGE
        } else {
            val foundPkg = findPackage(packageName)
            packageName = foundPkg?.packageName ?: DEFAULT_PACKAGE
        }

        return packageName
    }

    fun findPackage(pgk: String?) : AndroidAppInfo? {
        val appList = packageManagerHelper.getPreloadAppsList()
        var foundApp : AndroidAppInfo? = null
        for (app in appList) {
            // Case-insensitive comparison; the first match wins.
            if (pgk.equals(app.packageName, true)) {
                foundApp = app
                break
            }
        }
        return foundApp
    }

    fun getActivePackagesPreSDK21(): String? {
        val activityManager = activityManager
        // Only the top task is requested; its base activity's package is taken.
        val tasks = activityManager.getRunningTasks(1)
        return if ((tasks != null) && (tasks.size > 0)) {
            val task = tasks[0]
            val currentActivity = task.baseActivity
            currentActivity?.packageName
        } else {
            null
        }
    }

    fun getActivePackagesPostSDK21(): String? {
        var packageName = getActivePackagesSDK21()
        // The system, the system UI and this app itself are not taken as the app in front, so
        // usage stats are consulted instead.
        if (TextUtils.isEmpty(packageName) || packageName == DEFAULT_PACKAGE || packageName == "com.android.systemui" || packageName == context.packageName) {
            packageName = findLastUsedApp()
        }
        return packageName
    }

    fun getActivePackagesSDK21(): String? {
        val activityManager = activityManager
        val info = activityManager.runningAppProcesses
        return if (info != null) {
            // First process with foreground importance; its first listed package is used.
            info.firstOrNull { it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }?.pkgList?.get(0)
        } else {
            null
        }
    }

    fun findLastUsedApp(): String? {
        val usageStatsManager = context.getSystemService("usagestats") as UsageStatsManager
        val endTime = System.currentTimeMillis()
        // Only the last hour of usage is searched.
        val beginTime = endTime - TimeUnit.HOURS.toMillis(1)

        if (CyvaTroApp.DEBUG) {
            SpLog.log("findLastUsedApp $beginTime $endTime")
            usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime)?.sortedBy { it.lastTimeUsed }?.forEach { currentStat ->
                SpLog.log("- ${currentStat.packageName} ${currentStat.lastTimeUsed}")
            }
        }

        // One hard-coded package is excluded, then an ascending sort by lastTimeUsed puts the
        // latest at the end: A at 100 and B at 250 gives B.
        val resultStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                beginTime, endTime)?.filter {
            "com.eset.passwordmanager" != it.packageName
        }?.sortedBy { it.lastTimeUsed }

        // Null when the query returns null or nothing remains after filtering.
        return resultStats?.lastOrNull()?.packageName
    }
}
