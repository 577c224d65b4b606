/*
 * Sets up a fake foreground app with Robolectric shadows: an installed launcher package, recent
 * usage stats, usage-access and overlay permissions. It then stores an app login for that package
 * and a web login for another site. Turning the floating button on in the settings starts the
 * server service. A broadcast then shows the button, whose popup offers the app's login and copies
 * its password to the clipboard. A second broadcast hides the button and detaches it, and the
 * password no longer stays on the clipboard.
 */
package com.cyvatro.android.fab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.view.ViewGroup;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.Flow;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.extensions.ff.FFServerService;
import com.cyvatro.android.extensions.ff.FFServiceManager;
import com.cyvatro.android.model.acc.AccountApp;
import com.cyvatro.android.model.acc.AccountWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {

    /**
     * This package name ties together the stored app account, the installed package and the usage
     * stats.
     */
    static final String SHOP = "com.example.shop";

    @Test
    public void buttonOverAnotherAppOffersItsLoginAndGoesAwayWhenDismissed() throws Exception {
        Flow.firstRun();
        CyvaTroApp app = Flow.app();
        AccountApp shop = new AccountApp();
        shop.setName("Shop");
        shop.setAndroidApplicationId(SHOP);
        Flow.storeLogin(shop, "bob", "app-secret");
        AccountWeb mail = new AccountWeb();
        mail.setName("Mail");
        mail.setUrl("https://mail.example.org");
        Flow.storeLogin(mail, "alice", "web-secret");

        // The shop app is installed and was just in front; the user granted usage access and overlays.
        PackageInfo info = new PackageInfo();
        info.packageName = SHOP;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(SHOP, SHOP + ".Main");
        // The activity with a MAIN/LAUNCHER intent filter makes the package look like a launchable
        // app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        long now = System.currentTimeMillis();
        // The stats cover the last minute, with the shop last used one second ago, so it reads as
        // the app that was just in front.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(SHOP)
                        .setFirstTimeStamp(now - 60_000).setLastTimeStamp(now).setLastTimeUsed(now - 1000).build());
        // Usage stats can only be read with this app-op set to allowed for the app's own uid and
        // package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);

        // "Floating button" on in the settings starts the service, whose notification shows the button.
        SettingsPref.getInstance().setEnabledFab(true);
        FFServiceManager.updateService(app);
        // The manager starts the service by intent; the test waits until that intent names the
        // server service.
        Flow.waitFor(() -> FFServerService.class.getName().equals(nextService(app)));
        // Robolectric only records the start intent, so a service instance is built and created
        // here to get a live floating button.
        ServiceController<FFServerService> service = Robolectric.buildService(FFServerService.class).create();
        try {
            FloatingButton button = service.get().floatingButton;
            app.sendBroadcast(FFServerService.createSetFabVisibleIntent(true));
            Flow.waitFor(() -> button.loginPopupWindow != null && button.loginPopupWindow.isShowing());
            assertTrue(button.isFabVisible());
            assertTrue(button.fab.isAttachedToWindow());
            // The offered login is the app account's "bob", not the web account's "alice", because
            // the foreground package matches the Shop account.
            assertEquals("bob", button.getLogin());

            // The popup's second button copies the password.
            ((ViewGroup) ((ViewGroup) button.loginPopupWindow.getContentView()).getChildAt(0)).getChildAt(1).performClick();
            Flow.idle(200);
            ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
            assertEquals("app-secret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // "Hide" in the notification removes the button and takes the password off the clipboard.
            app.sendBroadcast(FFServerService.createSetFabVisibleIntent(false));
            Flow.idle(500);
            assertFalse(button.isFabVisible());
            // Hiding releases the floating view manager and also detaches the button from its
            // window.
            assertNull(button.mFloatingViewManager);
            assertFalse(button.fab.isAttachedToWindow());
            // The clip is checked only for no longer holding the password, not for any particular
            // replacement text.
            assertFalse("app-secret".equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
        } finally {
            // The service is destroyed even when an assertion fails.
            service.destroy();
        }
    }

    static String nextService(CyvaTroApp app) {
        // Robolectric's getNextStartedService removes the intent it returns, so each poll from
        // waitFor uses up one started service.
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }
}
