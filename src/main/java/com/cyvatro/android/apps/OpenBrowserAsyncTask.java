/*
 * Finds the installed apps that can open web links without blocking the main thread, then either
 * uses one at once or asks the user to choose. The constructor takes the remember-choice
 * preference and the package helper from shared singletons. doInBackground asks the helper for the
 * list of web-capable apps. onPostExecute runs back on the main thread: it passes the first entry
 * to the callback when remembering is on, and otherwise shows a chooser dialog with the full list.
 */
package com.cyvatro.android.apps;

import android.app.Activity;
import android.os.AsyncTask;

import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fragment.AndroidAppInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class OpenBrowserAsyncTask extends AsyncTask<Void, Void, List<AndroidAppInfo>> {

    /**
     * The Activity is held weakly so a pending task does not keep a closed Activity alive. get may
     * return null by the time the dialog is shown.
     */
    public final WeakReference<Activity> context;
    public final RememberChoicePreference rememberPreference;
    public final Function1<AndroidAppInfo, Unit> onBrowserPicked;
    public final PackageManagerHelper packageManagerHelper;

    public OpenBrowserAsyncTask(Activity context,
                                Function1<AndroidAppInfo, Unit> onBrowserPicked) {
        this.context = new WeakReference<>(context);
        this.onBrowserPicked = onBrowserPicked;

        rememberPreference = DefaultPref.getInstance()
                .getRememberChoiceBrowserPreference();
        packageManagerHelper = InjectorKt.getLegacyInjector().getPackageManagerHelper();
    }


    @Override
    public List<AndroidAppInfo> doInBackground(Void... params) {
        return packageManagerHelper.filterWeb();
    }

    @Override
    public void onPostExecute(List<AndroidAppInfo> browserList) {
        // The empty check keeps get(0) from throwing. With an empty list the dialog path is taken
        // even when remembering is enabled.
        if (rememberPreference.isRememberChoiceEnabled() && !browserList.isEmpty()) {
            AndroidAppInfo appInfo = browserList.get(0);
            onBrowserPicked.invoke(appInfo);
        } else {
            AndroidAppChooserDialogHelper.showDialog(context.get(), browserList,
                    rememberPreference, onBrowserPicked);
        }
    }
}
