/*
 * Checks that the SHOW_INFO broadcast to the AutofillPkgInfo receiver opens a dialog about the app
 * handed over beforehand. The test installs a package with a label, allows overlay drawing, and
 * sets the package as the one to warn about. It then sends the broadcast and reads every text in
 * the dialog window. The texts must contain the label and package name on two lines, plus the
 * title string autofill_api_app_not_safe_title.
 */
package com.cyvatro.android.autofill;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.autofill.apptools.PkgVerificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AutofillPkgInfoTest {

    @Test
    public void showInfoBroadcastShowsTheVerificationDialogOfTheApp() throws Exception {
        Flow.firstRun();
        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.example.shop";
        shop.applicationInfo = new ApplicationInfo();
        shop.applicationInfo.packageName = shop.packageName;
        shop.applicationInfo.nonLocalizedLabel = "Shop";
        shadowOf(Flow.app().getPackageManager()).installPackage(shop);
        // The dialog is a window over the other app; the user allowed those.
        ShadowSettings.setCanDrawOverlays(true);
        // What the autofill warning entry leaves for the receiver: the app it warns about.
        AutofillPkgInfo.setPkgInfo(new PkgVerificationInfo("com.example.shop"));
        // The intent names the receiver class and also carries the action string. The idle after
        // it lets the receiver show its dialog.
        Flow.app().sendBroadcast(new Intent(Flow.app(), AutofillPkgInfo.class).setAction("com.cyvatro.android.autofill.SHOW_INFO"));
        Flow.idle(200);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The collected text is the failure message, so a mismatch prints what the dialog actually
        // showed.
        assertTrue(texts(dialog), texts(dialog).contains("Shop\ncom.example.shop"));
        assertTrue(texts(dialog).contains(Flow.app().getString(com.eset.passwordmanager.R.string.autofill_api_app_not_safe_title)));
    }

    /**
     * Joins the text of every TextView in the dialog window, each followed by '|'. A match with
     * contains therefore finds text within one view, including a view whose text spans two lines.
     */
    static String texts(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    /**
     * Walks the view tree depth first, so texts appear in layout order; non-container views end
     * the recursion.
     */
    static void collect(android.view.View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
