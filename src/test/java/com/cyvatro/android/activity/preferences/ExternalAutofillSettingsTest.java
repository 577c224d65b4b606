/*
 * Robolectric tests for the external-autofill settings page, opened through SettingsTest.openPage.
 * The first test toggles the floating-button and notification-override checkboxes and checks that
 * SettingsPref and each checkbox agree. It also checks that turning the button back on starts
 * FFServerService. The second test registers two browser packages with installFirefox and confirms
 * each entry's dialog. It then checks that the add-on page, stylesheet, logo and the
 * package-dependent .xpi are copied from assets into a hidden folder on external storage, and that
 * the page is opened with a VIEW intent. It ends by checking that SpAllowedAccess scopes a grant
 * to the site's domain under a two-label suffix.
 */
package com.cyvatro.android.activity.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.core.SpAllowedAccess;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.extensions.ff.FFServerService;
import com.cyvatro.android.extensions.ff.WSServer;
import com.cyvatro.android.misc.SPDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExternalAutofillSettingsTest {

    @Test
    public void floatingButtonAndNotificationProtectionChoicesAreStored() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SettingsActivity page = SettingsTest.openPage(vault, ExternalAutofillPreferenceFragment.class);
        PreferenceFragment external = (PreferenceFragment) page.fragment;
        SettingsPref settings = SettingsPref.getInstance();
        CheckBoxPreference fab = (CheckBoxPreference) external.findPreference("enable_fab");
        // After first run the floating button starts enabled.
        assertTrue(fab.isChecked());

        SettingsTest.clickPreference(external, "enable_fab");
        // The first click turns it off; the wait ends only when both the stored flag and the
        // checkbox read off.
        Flow.waitFor(() -> !settings.isEnabledFab() && !fab.isChecked());

        // Clearing the recorded service starts means getNextStartedService can only return a start
        // caused by the next click.
        shadowOf(Flow.app()).clearStartedServices();
        SettingsTest.clickPreference(external, "enable_fab");
        assertTrue(settings.isEnabledFab());
        assertTrue(fab.isChecked());
        // The button lives in the extension service, which starts now.
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local variable.
        Flow.waitFor(() -> (started[0] = shadowOf(Flow.app()).getNextStartedService()) != null);
        assertEquals(FFServerService.class.getName(), started[0].getComponent().getClassName());

        assertFalse(settings.isOverrideNotifications());
        SettingsTest.clickPreference(external, "override_notifications");
        assertTrue(settings.isOverrideNotifications());
        assertTrue(((CheckBoxPreference) external.findPreference("override_notifications")).isChecked());
    }

    @Test
    public void firefoxEntryWritesTheAddOnPageAndThePackageForItsVersionAndOpensFirefox() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        // The two version names fall on either side of the add-on split, so the loop exercises
        // each .xpi variant once.
        installFirefox("org.mozilla.firefox", "120.0");
        installFirefox("org.mozilla.fennec_fdroid", "52.0");
        // Storage permissions are granted first because confirming an entry writes files to
        // external storage.
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity page = SettingsTest.openPage(vault, ExternalAutofillPreferenceFragment.class);
        PreferenceFragment external = (PreferenceFragment) page.fragment;
        PreferenceCategory firefoxes = (PreferenceCategory) external.findPreference("ff_list");
        // Each registered browser package yields one entry in the "ff_list" category, so two
        // packages give two rows.
        assertEquals(2, firefoxes.getPreferenceCount());
        // The target folder is a dot-prefixed directory named after the app's package at the
        // external storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), "." + Flow.app().getPackageName());
        for (int i = 0; i < 2; i++) {
            SettingsTest.clickPreference(external, firefoxes.getPreference(i));
            ((SPDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
            Intent[] started = new Intent[1];
            // The VIEW intent is recorded on the settings activity's shadow when the dialog's
            // positive button fires.
            Flow.waitFor(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, started[0].getAction());
            assertEquals(Uri.fromFile(new File(dir, "AndroidFirefoxPlugin.html")), started[0].getData());
            for (String name : new String[]{"AndroidFirefoxPlugin.html", "AndroidFirefoxPlugin.css", "logo.png"})
                assertArrayEquals(asset(name), Files.readAllBytes(new File(dir, name).toPath()));
            // Firefox 57 and later take the new add-on package, older versions the old one.
            String xpi = started[0].getComponent().getPackageName().equals("org.mozilla.firefox") ? "ff_android_new.xpi" : "ff_android_old.xpi";
            // The copied ff_android.xpi must match, byte for byte, the asset chosen for the
            // launched package, which the test picks by package name.
            assertArrayEquals(asset(xpi), Files.readAllBytes(new File(dir, "ff_android.xpi").toPath()));
            CheckBoxPreference entry = (CheckBoxPreference) firefoxes.getPreference(i);
            // The entry turns checked once its browser has been set up.
            Flow.waitFor(entry::isChecked);
        }

        // A site opened in an enabled Firefox gives its add-on access for that site alone, also
        // under a two-level public suffix.
        SpAllowedAccess access = Flow.app().appComponent.getSpAppManager().getSpAllowedAccess();
        // The grant is made for the page's host through the browser package that opened it.
        access.allowAccess(page, "org.mozilla.firefox", "https://www.bank.co.uk/login");
        // The query is keyed by WSServer's class name; login.bank.co.uk passes because the grant
        // covers bank.co.uk, the label before the two-label suffix co.uk.
        assertTrue(access.isAllowForUrl(WSServer.class.getName(), "https://login.bank.co.uk/"));
        // shop.co.uk shares only the suffix co.uk with the granted site, so it is refused.
        assertFalse(access.isAllowForUrl(WSServer.class.getName(), "https://shop.co.uk/"));
    }

    /** A Firefox build on the device: a browser for web links with a launcher entry. */
    private static void installFirefox(String pkg, String version) {
        // Only the package name and version name are set on the PackageInfo.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        shadowOf(Flow.app().getPackageManager()).installPackage(info);
        // The activity class name is built from the package; only the filters added to it matter
        // for resolution.
        ComponentName browser = new ComponentName(pkg, pkg + ".App");
        shadowOf(Flow.app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        // The VIEW/BROWSABLE filter on http lets the package resolve as a web browser; the
        // MAIN/LAUNCHER filter below gives it a launcher entry.
        web.addDataScheme("http");
        shadowOf(Flow.app().getPackageManager()).addIntentFilterForActivity(browser, web);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(Flow.app().getPackageManager()).addIntentFilterForActivity(browser, main);
    }

    private static byte[] asset(String name) throws Exception {
        // try-with-resources closes the asset stream after readAllBytes, a Java 9 method, has read
        // it whole.
        try (InputStream in = Flow.app().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
