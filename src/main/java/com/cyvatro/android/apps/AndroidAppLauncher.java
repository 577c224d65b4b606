/*
 * Launches saved app, web and bookmark entries into other installed apps. App entries go straight
 * to the floating button window, with a runnable that starts the matched app. Web and bookmark
 * entries first pass through a browser picker, then either open in this app's own WebActivity or
 * go through launch. launch normalises the URL, tracks the event, and either opens the URL
 * directly (for whitelisted packages, after granting access) or opens it through the floating
 * window with a chosen login. When an entry has several logins, showSelectLoginDialog asks which
 * one to use before launching.
 */
package com.cyvatro.android.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.WebActivity;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.fab.FloatingButton;
import com.cyvatro.android.fragment.AndroidAppInfo;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.tracker.TrackersWrapper;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.model.bm.Bookmark;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@Singleton
public class AndroidAppLauncher {

    /**
     * These fields are filled by dependency injection after the empty constructor runs, so they
     * are public for the members injector and are not usable from the constructor.
     */
    @Inject
    public SpItemManager spItemManager;
    @Inject
    public PackageManager packageManager;
    @Inject
    public AndroidAppUtils androidAppUtils;
    @Inject
    public FloatingButton floatingButton;
    @Inject
    public PackageManagerHelper packageManagerHelper;
    @Inject
    public SpAppManager spAppManager;

    @Inject
    public AndroidAppLauncher() {
    }

    /**
     * Chooses the login by count: none ends here with no launch, exactly one is used directly, and
     * two or more open a picker whose selection calls the three-argument overload.
     */
    public void openAppForItem(final Activity activity, final AccountApp account) {
        final List<AccountLogin> accountLogins = spItemManager.getAccountLogins(account);
        if (accountLogins.size() == 0) {
            return;
        } else if (accountLogins.size() == 1) {
            final AccountLogin login = accountLogins.get(0);
            openAppForItem(activity, account, login);
        } else {
            // The logins are fetched again for the dialog instead of reusing accountLogins, so the
            // picker shows whatever the item manager returns at this point.
            showSelectLoginDialog(activity, spItemManager.getAccountLogins(account), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The item is read back from the dialog's adapter, which is the ArrayAdapter
                    // of AccountLogin built in showSelectLoginDialog, so the cast holds.
                    final AccountLogin login = (AccountLogin) adapterView.getAdapter().getItem(position);
                    openAppForItem(activity, account, login);
                }
            });
        }
    }

    public final void openAppForItem(final Activity activity,
                                     final AccountApp account,
                                     final AccountLogin login) {
        // appInfo is null when the account is not an Android app entry or no installed package
        // matches its link; in that case the floating window still opens, but with no app info and
        // no launch action.
        final AndroidAppInfo appInfo = androidAppUtils.getAndroidAppInfo(account);
        if (appInfo != null) {
            floatingButton.startFloatWindow(activity, account, login, appInfo,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Runs only when the floating window invokes it, and starts the
                            // matched app through its package's launch intent.
                            activity.startActivity(packageManager.getLaunchIntentForPackage(appInfo.getPackageName()));
                        }
                    });
        } else {
            floatingButton.startFloatWindow(activity, account, login, null, null);
        }
    }

    public void openBrowserChooser(final Activity activity, final AccountWeb web) {
        showPickBrowserDialog(activity, new Function1<AndroidAppInfo, Unit>() {
            @Override
            public Unit invoke(AndroidAppInfo appInfo) {
                final List<AccountLogin> allAccLogins = spItemManager.getAccountLogins(web);
                // Picking this app's own package opens the URL in the built-in WebActivity and
                // skips the login and whitelist checks; the launchSource extra tells it which kind
                // of entry started it.
                if (appInfo.getPackageName().equals(CyvaTroApp.getAppContext().getPackageName())) {
                    final Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", web.getUrl());
                    intent.putExtra("launchSource", "launchButton_for_WebAccount");
                    activity.startActivity(intent);
                } else {
                    // Exactly one login is passed on together with the whitelist result. Otherwise
                    // a whitelisted browser gets no login and opens at once, and any other browser
                    // requires picking a login and is launched as not whitelisted. For example,
                    // two logins and a non-whitelisted browser lead to the picker.
                    if (allAccLogins.size() == 1) {
                        launch(activity, web, appInfo, allAccLogins.get(0), PackageWhitelist.isPackageInWhiteList(appInfo.getPackageName()));
                    } else if (PackageWhitelist.isPackageInWhiteList(appInfo.getPackageName())) {
                        launch(activity, web, appInfo, null, true);
                    } else {
                        showSelectLoginDialog(activity, spItemManager.getAccountLogins(web), new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                final AccountLogin accountLogin = (AccountLogin) adapterView.getAdapter().getItem(position);
                                launch(activity, web, appInfo, accountLogin, false);
                            }
                        });
                    }
                }

                return null;
            }
        });
    }

    public void openBrowserChooser(final Activity activity, final Bookmark bookmark) {
        showPickBrowserDialog(activity, new Function1<AndroidAppInfo, Unit>() {
            @Override
            public Unit invoke(final AndroidAppInfo appInfo) {
                if (appInfo.getPackageName().equals(CyvaTroApp.getAppContext().getPackageName())) {
                    final Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", bookmark.getUrl());
                    intent.putExtra("launchSource", "launchButton_for_Bookmark");
                    activity.startActivity(intent);
                } else {
                    launch(activity, bookmark, appInfo.getResolveInfo());
                }

                return null;
            }
        });
    }

    public final void showPickBrowserDialog(final Activity activity,
                                            final Function1<AndroidAppInfo, Unit> onBrowserPicked) {
        // The picking is done in OpenBrowserAsyncTask, which is given the callback to report the
        // chosen browser.
        MiscMethods.executeTask(
                new OpenBrowserAsyncTask(activity, onBrowserPicked), new Void[0]);
    }

    public final void showSelectLoginDialog(final Activity activity,
                                            final List<AccountLogin> logins,
                                            final AdapterView.OnItemClickListener onLoginSelected) {
        final SPDialog dialog = new SPDialog(activity);
        dialog.setTitle(R.string.autofill_log_in_as);
        // Each row shows the username, or the description when the username is null or empty.
        dialog.setItems(new ArrayAdapter<AccountLogin>(activity, R.layout.simple_list_item, logins) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                final String username = getItem(position).getUsername();
                final String logName = TextUtils.isEmpty(username) ?
                        getItem(position).getDescription() : username;
                ((TextView) view.findViewById(android.R.id.text1)).setText(logName);
                return view;
            }
        }, onLoginSelected);
        dialog.show();
    }

    public final void launch(final Activity activity, final Bookmark bookmark, final ResolveInfo resolveInfo) {
        // Tracking happens first, with the raw bookmark and target, before the URL is touched.
        TrackersWrapper.trackLaunchEvent(bookmark, resolveInfo);
        String url = bookmark.getUrl();
        if (!url.startsWith("http://")
                && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        androidAppUtils.openUrl(activity, resolveInfo, url);
    }

    public final void launch(final Activity activity,
                             final AccountWeb web,
                             final AndroidAppInfo androidAppInfo,
                             final AccountLogin login,
                             final boolean sourceInWhiteList) {
        TrackersWrapper.trackLaunchEvent(web, androidAppInfo.getResolveInfo());
        String url = web.getUrl();
        if (!url.startsWith("http://")
                && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        // The log line records only whether a username and a password are non-empty, not their
        // values.
        SpLog.logError("launch " + web.getClass().getName() + " ->" +
                androidAppInfo.toString() + " inWhiteList " + sourceInWhiteList +
                " loginExists: " + (login != null && !TextUtils.isEmpty(login.getUsername())) +
                " passExists: " + (login != null && !TextUtils.isEmpty(login.getPassword())) +
                ", url " + url);

        // Whitelisted targets get access registered for their package and this URL before the URL
        // opens, with no floating window. Other targets need a login and open through the floating
        // window, whose runnable opens the URL. With a null login and no whitelist entry, nothing
        // is launched.
        if (sourceInWhiteList) {
            spAppManager.getSpAllowedAccess().allowAccess(activity,
                    androidAppInfo.getPackageName(), url);
            androidAppUtils.openUrl(activity, androidAppInfo.getResolveInfo(), url);
            SpLog.logError("Target app launched laucnhed");
        } else {
            if (login != null) {
                // Copied into a final local because url is reassigned above, and the runnable
                // needs an effectively final value.
                final String targetUrl = url;
                floatingButton.startFloatWindow(activity, web, login, androidAppInfo,
                        new Runnable() {
                            @Override
                            public void run() {
                                androidAppUtils.openUrl(activity, androidAppInfo.getResolveInfo(), targetUrl);
                                SpLog.logError("Target app launched laucnhed");
                            }
                        });
            }
        }
    }
}
