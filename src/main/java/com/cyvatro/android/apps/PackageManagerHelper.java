package com.cyvatro.android.apps;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.fragment.AndroidAppInfo;
import com.cyvatro.android.logging.SpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lists the installed apps and browsers as AndroidAppInfo. Labels and icons are loaded once per
 * activity and kept, so repeated lists only query the package manager.
 */
@Singleton
public class PackageManagerHelper {

    @Inject
    public Application context;
    @Inject
    public DefaultPref defaultPref;
    @Inject
    public PackageManager packageManager;

    /**
     * Loaded app infos by "package/activity".
     */
    public final Map<String, AndroidAppInfo> appInfoCache = new HashMap<>();

    @Inject
    public PackageManagerHelper() {
    }

    /**
     * Apps left out of the launchable apps and never treated as a target: this app itself (its own
     * browser is still offered among the browsers).
     */
    public boolean isAppInBlackList(String packageName) {
        return !TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName());
    }

    /**
     * Every launchable app, in the package manager's order. The list is a new one on each call, so
     * callers may sort it.
     */
    public List<AndroidAppInfo> getPreloadAppsList() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return toAppInfos(packageManager.queryIntentActivities(intent, 0), false);
    }

    /**
     * Every app that opens web pages, this app's own browser included.
     */
    public List<AndroidAppInfo> getPreloadBrowsersList() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PackageManager.MATCH_ALL : 0;
        return toAppInfos(packageManager.queryIntentActivities(intent, flags), true);
    }

    /**
     * The browsers to open a page with. With "remember my choice" on, the remembered browser comes
     * first.
     */
    public List<AndroidAppInfo> filterWeb() {
        final List<AndroidAppInfo> browsers = getPreloadBrowsersList();
        final RememberChoicePreference choice = defaultPref.getRememberChoiceBrowserPreference();
        if (choice.isRememberChoiceEnabled()) {
            final String remembered = choice.getRememberChoicePackage();
            for (int i = 0; i < browsers.size(); i++) {
                if (browsers.get(i).getPackageName().equals(remembered)) {
                    browsers.add(0, browsers.remove(i));
                    break;
                }
            }
        }
        return browsers;
    }

    public AndroidAppInfo resolveInfoToAppInfo(ResolveInfo resolveInfo) {
        final ActivityInfo activityInfo = resolveInfo.activityInfo;
        final String key = activityInfo.packageName + "/" + activityInfo.name;
        synchronized (appInfoCache) {
            AndroidAppInfo appInfo = appInfoCache.get(key);
            if (appInfo == null) {
                final CharSequence label = resolveInfo.loadLabel(packageManager);
                appInfo = new AndroidAppInfo(
                        label != null ? label.toString() : activityInfo.packageName,
                        resolveInfo.loadIcon(packageManager),
                        resolveInfo,
                        activityInfo.applicationInfo.packageName);
                appInfoCache.put(key, appInfo);
            }
            return appInfo;
        }
    }

    public final List<AndroidAppInfo> toAppInfos(List<ResolveInfo> resolveInfos, boolean keepOwnApp) {
        final List<AndroidAppInfo> result = new ArrayList<>();
        if (resolveInfos == null) {
            return result;
        }
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo == null || resolveInfo.activityInfo == null) {
                continue;
            }
            if (!keepOwnApp && isAppInBlackList(resolveInfo.activityInfo.packageName)) {
                continue;
            }
            try {
                result.add(resolveInfoToAppInfo(resolveInfo));
            } catch (Exception e) {
                SpLog.logException(e);
            }
        }
        return result;
    }
}
