/*
 * Helpers for handing work to other installed apps: composing an email, matching a saved app entry
 * to an installed package, and opening URLs in a browser. Intent checks go through
 * intentCanBeResolved, which rejects an intent when any matching activity belongs to a blacklisted
 * package. startActivityIntent wraps an intent in a chooser only when more than one activity can
 * handle it. Every URL opening ends in the ResolveInfo overload of openUrl, which pins the intent
 * to a package when one is given.
 */
package com.cyvatro.android.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ShareCompat;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.fragment.AndroidAppInfo;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.Chrome;
import com.cyvatro.android.misc.CustomStringSplitter;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.model.acc.AccountApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AndroidAppUtils {

    @Inject
    public SpAppManager spAppManager;
    @Inject
    public PackageManager packageManager;
    @Inject
    public PackageManagerHelper packageManagerHelper;

    @Inject
    public AndroidAppUtils() {
    }

    /**
     * Tries four email intents in turn and starts the first one that resolves: a mailto URI with
     * extras, a mailto URI with the subject in its query, a plain send with the message/rfc822
     * type, and then a share chooser. Returns true once one is started, and false if none resolves
     * or any step throws.
     */
    public boolean mailClientPicker(final Activity ctx, final Uri fileUri, String email, String subject, String message) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (fileUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            }
            if (intentCanBeResolved(intent)) {
                ctx.startActivity(startActivityIntent(intent, ctx.getString(R.string.choose_email_client)));
                return true;
            }
            final String uriString = "mailto:" + email + "?subject=" + subject;
            // Only spaces are encoded by hand; for example, subject "My notes" gives
            // "mailto:<email>?subject=My%20notes", and other characters are left as they are.
            final Intent uriIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriString.replace(" ", "%20")));
            uriIntent.putExtra(Intent.EXTRA_TEXT, message);
            if (fileUri != null) {
                uriIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            }
            if (intentCanBeResolved(uriIntent)) {
                ctx.startActivity(startActivityIntent(uriIntent, ctx.getString(R.string.choose_email_client)));
                return true;
            }
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (fileUri != null) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            }
            if (intentCanBeResolved(emailIntent)) {
                ctx.startActivity(startActivityIntent(emailIntent, ctx.getString(R.string.choose_email_client)));
                return true;
            }
            // The last fallback builds its intent with ShareCompat and is started through
            // startChooser rather than through startActivityIntent.
            final ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(ctx);
            builder.setType("message/rfc822");
            builder.addEmailTo(email);
            builder.setText(message);
            builder.setSubject(subject);
            if (fileUri != null) {
                builder.setStream(fileUri);
            }
            builder.setChooserTitle(ctx.getString(R.string.choose_email_client));
            if (intentCanBeResolved(builder.getIntent())) {
                builder.startChooser();
                return true;
            }
        } catch (Exception e) {
            SpLog.logException(e);
        }
        return false;
    }

    /**
     * Matches first by comparing the account link to each preloaded app's APK source path, then
     * falls back to deriving package names from the link's path segments. Returns null when the
     * account is not an Android entry or nothing matches.
     */
    public AndroidAppInfo getAndroidAppInfo(final AccountApp accountApp) {
        if (accountApp.isAndroid()) {
            final String link = accountApp.getLink();
            final List<AndroidAppInfo> list = packageManagerHelper.getPreloadAppsList();
            for (AndroidAppInfo app : list) {
                if (link.equals(app.getResolveInfo().activityInfo.applicationInfo.sourceDir)) {
                    return app;
                }
            }

            final ResolveInfo resolveInfo = getResolveInfoForAccount(accountApp);
            if (resolveInfo != null) {
                return packageManagerHelper.resolveInfoToAppInfo(resolveInfo);
            }
        }
        return null;
    }

    public final ResolveInfo getResolveInfoForAccount(final AccountApp accountApp) {
        // Each path segment is tried as a package name. For example, if the last segment is
        // "com.example.notes-2.apk", the ".apk" suffix is cut and then everything from the first
        // hyphen, leaving "com.example.notes".
        final String[] splitted = CustomStringSplitter.splitString(accountApp.getLink(), File.separator);
        String str;
        for (int i = 0; i < splitted.length; i++) {
            try {
                str = splitted[i];
                // The suffix is removed only from the final segment, so a folder whose name ends
                // in .apk is tried as it is.
                if (str.toLowerCase(CyvaTroApp.getLocale()).endsWith(".apk") && i == splitted.length - 1) {
                    str = str.substring(0, str.toLowerCase(CyvaTroApp.getLocale()).indexOf(".apk"));
                }
                if (str.contains("-")) {
                    str = str.substring(0, str.indexOf("-"));
                }
                SpLog.log(str);
                // A segment counts only when its package has a launch intent that resolves to an
                // activity; the first such segment wins.
                if (packageManager.getLaunchIntentForPackage(str) != null) {
                    final ResolveInfo resolveInfo = packageManager.resolveActivity(packageManager.getLaunchIntentForPackage(str), 0);
                    if (resolveInfo != null) {
                        return resolveInfo;
                    }
                }
            } catch (Exception ex) {
                // A failure on one segment is logged, and the loop moves on to the next segment.
                SpLog.logException(ex);
            }
        }
        return null;
    }

    public boolean intentCanBeResolved(Intent intent) {
        if (intent != null) {
            final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    // One blacklisted handler is enough to reject the whole intent, even if other
                    // handlers are allowed.
                    if (packageManagerHelper.isAppInBlackList(resolveInfo.activityInfo.packageName)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public Intent startActivityIntent(Intent intent, String title) {
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        // With zero or one handler the intent is returned unchanged, so a single handler starts
        // without a chooser.
        if (resolveInfos != null && resolveInfos.size() > 1) {
            intent = Intent.createChooser(intent, title);
        }
        return intent;
    }

    public boolean openUrl(Activity activity, String url) {
        return openUrl(activity, url, true);
    }

    /**
     * With preferChrome set, the first installed browser whose package is among the preferred
     * names wins, taken in the order of the preloaded browser list. Failing that, the first listed
     * browser is used. With no browsers, or with preferChrome false, no package is pinned and the
     * system picks the handler.
     */
    public final boolean openUrl(Activity activity, String url, boolean preferChrome) {
        ResolveInfo resInfo = null;
        if (preferChrome) {
            List<String> browsers = new ArrayList<String>();
            Collections.addAll(browsers, Chrome.getPackages());
            browsers.add("com.android.browser");
            browsers.add("com.sec.android.app.sbrowser");
            final List<AndroidAppInfo> browserList = packageManagerHelper.getPreloadBrowsersList();
            for (final AndroidAppInfo browserInfo : browserList) {
                for (final String browserPackage : browsers) {
                    if (browserInfo.getPackageName().equals(browserPackage)) {
                        resInfo = browserInfo.getResolveInfo();
                        break;
                    }
                }
                if (resInfo != null) {
                    break;
                }
            }
            if (resInfo == null && !browserList.isEmpty()) {
                resInfo = browserList.get(0).getResolveInfo();
            }
        }
        return openUrl(activity, resInfo, url);
    }

    @SuppressLint("NewApi")
    public boolean openUrl(Activity activity, ResolveInfo activityInfo, String url) {
        try {
            if (!url.startsWith("http://")
                    && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            final Bundle extras = new Bundle();
            // The extra asks the browser for a new window, and the flags start it in a fresh task
            // cleared of earlier activities.
            extras.putBoolean("new_window", true);
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (activityInfo != null) {
                intent.setPackage(activityInfo.activityInfo.packageName);
            }

            // Autolock is suspended for five seconds before the browser starts, so the suspension
            // is already in force when this app goes to the background.
            spAppManager.getSpAutolock().setAutolockTemporarilyDisabledSecs(5);
            activity.startActivity(intent);
            return true;
        } catch (Exception ex) {
            // Any failure, such as no activity being found for the intent, shows an error toast
            // and makes the method return false.
            SpDialogs.showToast(activity, activity.getResources().getString(R.string.unexpected_error_try_again), true, SpDialogs.ToastStyle.ERROR);
            SpLog.logException(ex);
        }
        return false;
    }
}
