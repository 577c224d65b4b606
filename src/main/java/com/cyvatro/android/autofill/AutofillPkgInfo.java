/*
 * Receives a broadcast and, for the SHOW_INFO action, shows a warning dialog about the package
 * held in the static pkgInfo. The dialog names the app by its label in bold, with its package name
 * below. pkgInfo must be set through setPkgInfo before the broadcast arrives; when it is null,
 * nothing is shown.
 */
package com.cyvatro.android.autofill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.eset.passwordmanager.R;
import com.cyvatro.android.apps.PackageManagerHelper;
import com.cyvatro.android.autofill.apptools.AppsList;
import com.cyvatro.android.autofill.apptools.PkgInfoManager;
import com.cyvatro.android.autofill.apptools.PkgVerificationInfo;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SPDialog;

import javax.inject.Inject;

public class AutofillPkgInfo extends BroadcastReceiver {
    /**
     * Static, so a value set by setPkgInfo is seen by every receiver instance and stays until it
     * is replaced.
     */
    public static PkgVerificationInfo pkgInfo;

    @Inject
    public AppsList appsList;

    @Inject
    public PkgInfoManager pkgInfoManager;

    @Inject
    public PackageManager packageManager;

    @Inject
    public PackageManagerHelper packageManagerHelper;

    public static void setPkgInfo(final PkgVerificationInfo info) {
        pkgInfo = info;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        SpLog.logError("Intent: " + MiscMethods.intentToString(intent));
        // The injected fields are filled here, so they are null before this line. getMsg depends
        // on packageManager being set.
        InjectorKt.getAppInjector(context).inject(this);

        if ("com.cyvatro.android.autofill.SHOW_INFO".equals(intent.getAction())) {
            if (pkgInfo != null) {
                final SPDialog dialog = new SPDialog(context);
                dialog.setTitle(R.string.autofill_api_app_not_safe_title);
                dialog.setUseSPIcon(true);

                dialog.setMessage(getMsg(context, pkgInfo));
                dialog.setPositiveButton(context.getString(R.string.ok), null);
                dialog.show();
            }
        }
    }

    /**
     * Uses the installed app's label, or the package name itself when the package is not found.
     * For the label "Notes" and package "org.example.notes", the text is
     * "Notes\norg.example.notes" with characters 0 to 4 in bold.
     */
    public final SpannableString getMsg(final Context context, final PkgVerificationInfo pkg) {
        final String pkgName = pkg.getPkgName();
        CharSequence label = pkgName;
        try {
            label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkgName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            SpLog.logException(e);
        }
        // The app's name in bold, its package name below.
        final SpannableString msg = new SpannableString(label + "\n" + pkgName);
        msg.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msg;
    }
}
