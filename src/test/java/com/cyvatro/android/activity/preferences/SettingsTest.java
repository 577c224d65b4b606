/*
 * Shared settings helpers and Robolectric tests for SettingsActivity. openSettings clicks the
 * vault drawer's first row. openPage finds a header by fragment class and waits until
 * SettingsActivity.fragment holds that page. clickPreference finds a preference's row by identity
 * in the page's ListView and clicks it; the other settings tests reuse these helpers. The tests
 * check header titles and order, and that every page but feedback opens and Back returns to the
 * list. They also check the account summary, the stored sync switches, the About version and
 * licence panel, and the feedback mail with and without a log and a mail app.
 */
package com.cyvatro.android.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.expiration.ExpiredActivity;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.preferences.appprotection.AppProtectionPreferenceFragment;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Vault drawer: the first item opens Settings. */
    public static SettingsActivity openSettings(MyDataActivity vault) {
        ListView menu = vault.findViewById(R.id.drawerMenuList);
        menu.performItemClick(null, 0, 0);
        Flow.idle(100);
        // Flow.next returns the activity the drawer click started; the cast expects it to be
        // SettingsActivity.
        return (SettingsActivity) Flow.next(vault);
    }

    /** Clicks the header at the index; on a phone its page replaces the header list in the same screen. */
    public static SettingsActivity openPage(SettingsActivity settings, int index) {
        // The header's fragment class name is read before clicking so the wait can compare against
        // it; the index is passed as both position and id.
        String fragment = settings.mHeaders.get(index).fragment;
        settings.getListView().performItemClick(null, index, index);
        // Comparing class names means the wait ends only when the clicked page, not one shown
        // earlier, is in settings.fragment.
        Flow.waitFor(() -> settings.fragment != null && settings.fragment.getClass().getName().equals(fragment));
        return settings;
    }

    public static SettingsActivity openPage(MyDataActivity vault, Class<?> fragment) {
        SettingsActivity settings = openSettings(vault);
        // Headers match by fully qualified class name and the first match wins; if none matches,
        // an AssertionError names the class.
        for (int i = 0; i < settings.mHeaders.size(); i++)
            if (fragment.getName().equals(settings.mHeaders.get(i).fragment))
                return openPage(settings, i);
        throw new AssertionError("no header for " + fragment);
    }

    /** Clicks the preference's row in the page's list. */
    public static void clickPreference(PreferenceFragment page, String key) {
        clickPreference(page, page.findPreference(key));
    }

    public static void clickPreference(PreferenceFragment page, Preference pref) {
        // android.R.id.list is the ListView in which a PreferenceFragment draws its rows.
        ListView list = page.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows match by reference, so a preference that is not currently in the adapter fails
            // the call with its key.
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, i);
                Flow.idle(100);
                return;
            }
        }
        throw new AssertionError(pref.getKey() + " is not shown");
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the string exactly; the
     * feedback test uses it to find the error text in a dialog.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void settingsListsItsHeadersAndEachOpensItsPage() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SettingsActivity settings = openSettings(vault);
        ListView list = settings.getListView();
        // Each title comes from a row view built by the adapter, so these are the texts shown on
        // screen.
        String[] shown = new String[list.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++)
            shown[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.title)).getText().toString();
        assertEquals(Arrays.asList(settings.getString(R.string.app_protection),
                settings.getString(R.string.my_stickyaccount, settings.getString(R.string.brand_account)),
                settings.getString(R.string.sync_settings), settings.getString(R.string.autofill_external),
                settings.getString(R.string.import_export), settings.getString(R.string.about),
                settings.getString(R.string.feedback)), Arrays.asList(shown));

        // Normal permissions, granted at install on a device; the app-protection page checks them.
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT);
        // The loop stops before the last header, feedback, which starts a mail app instead of
        // opening a page.
        for (int i = 0; i < shown.length - 1; i++) {
            String fragment = settings.mHeaders.get(i).fragment;
            settings.getListView().performItemClick(null, i, i);
            Flow.idle(100);
            // The protection page is recognised by its header's fragment class before the wait
            // below.
            if (AppProtectionPreferenceFragment.class.getName().equals(fragment)) {
                // App protection asks for the master password first.
                android.app.Dialog dialog = ShadowDialog.getLatestDialog();
                ((TextView) dialog.findViewById(R.id.passwordEditText)).setText(Flow.PASSWORD);
                dialog.findViewById(R.id.positiveButton).performClick();
            }
            Flow.waitFor(() -> settings.fragment != null && settings.fragment.getClass().getName().equals(fragment));
            assertTrue(settings.fragment.isVisible());
            // Opening a page must not start any other activity.
            assertNull(Flow.nextIntent(settings));
            // Back returns to the header list.
            settings.onBackPressed();
            Flow.idle(100);
            assertTrue(settings.getListView().isShown());
        }
    }

    @Test
    public void accountPageShowsTheConnectedAccount() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SettingsActivity page = openPage(vault, AccountPreferencesFragment.class);
        PreferenceFragment account = (PreferenceFragment) page.fragment;
        // The account summary fills in after the page loads, so the test waits before reading it.
        Flow.waitFor(() -> account.findPreference("stickyid").getSummary() != null);
        assertEquals(Flow.EMAIL, account.findPreference("stickyid").getSummary().toString());
        assertEquals(page.getString(R.string.my_stickyaccount, page.getString(R.string.brand_account)),
                page.toolbar.getTitle().toString());
    }

    @Test
    public void syncSwitchesAreStoredAndSyncNowSendsTheFreeUserToTheLicenceScreen() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SettingsActivity page = openPage(vault, SyncPreferenceFragment.class);
        PreferenceFragment sync = (PreferenceFragment) page.fragment;
        SettingsPref prefs = Flow.app().appComponent.getSettingsPref();
        // This brand has no sync-method choice.
        assertNull(sync.getPreferenceScreen().findPreference("sync_methods"));

        // Reading the current values first keeps the checks independent of defaults: each click
        // must invert its flag.
        boolean auto = prefs.isAutoSync(), wifi = prefs.isWifiOnlySync();
        assertEquals(auto, ((CheckBoxPreference) sync.findPreference("auto_sync")).isChecked());
        clickPreference(sync, "auto_sync");
        assertEquals(!auto, prefs.isAutoSync());
        clickPreference(sync, "wifi_only");
        assertEquals(!wifi, prefs.isWifiOnlySync());
        assertEquals(!wifi, ((CheckBoxPreference) sync.findPreference("wifi_only")).isChecked());

        // The drawer's "sync now" with the free licence.
        ListView menu = vault.findViewById(R.id.drawerMenuList);
        // The drawer row is addressed by position 2, so a change in drawer order breaks this line.
        menu.performItemClick(null, 2, 2);
        assertTrue(Flow.next(vault) instanceof ExpiredActivity);
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLicenceList() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SettingsActivity page = openPage(vault, AboutFragment.class);
        AboutFragment about = (AboutFragment) page.fragment;
        View root = about.getView();
        // The same version string is expected in the feedback mail, so both tests depend on it.
        assertEquals("2.0.4332", ((TextView) root.findViewById(R.id.app_version_name)).getText().toString());

        root.findViewById(R.id.thirdpartylicenses).performClick();
        // The licence rows load after the click, so the test waits for them before checking which
        // panel shows.
        Flow.waitFor(() -> about.adapter.getCount() > 0);
        Flow.waitFor(() -> about.licenseLayout.getVisibility() == View.VISIBLE && about.infoLayout.getVisibility() == View.GONE);
        assertEquals(page.getString(R.string.third_party_software), page.toolbar.getTitle().toString());

        // Back returns to the info panel and keeps the page.
        page.onBackPressed();
        // After Back, the info panel must show again and the licence panel must be hidden.
        Flow.waitFor(() -> about.infoLayout.getVisibility() == View.VISIBLE && about.licenseLayout.getVisibility() == View.GONE);
        assertFalse(page.isFinishing());
    }

    @Test
    public void feedbackMailCarriesTheReportFileAndTheDeviceLines() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        // A log the diagnostic logging wrote, storage granted, and one mail app on the device.
        File logDir = new File(Flow.app().getCacheDir(), "logs");
        logDir.mkdirs();
        Files.write(new File(logDir, "sp_log.txt").toPath(), "log line".getBytes(StandardCharsets.UTF_8));
        // log_path is a static path with a trailing slash, pointed at the test's cache folder so
        // feedback finds sp_log.txt there.
        CyvaTroApp.log_path = logDir.getAbsolutePath() + "/";
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + vault.getString(R.string.feedback_mailbox)));
        // Registering a match for this exact mailto intent gives the device one mail app; the next
        // test leaves it out.
        shadowOf(Flow.app().getPackageManager()).addResolveInfoForIntent(mailto, mail);

        SettingsActivity settings = openSettings(vault);
        // The last header is feedback, clicked at position size() - 1 with id 0.
        settings.getListView().performItemClick(null, settings.mHeaders.size() - 1, 0);
        Flow.idle(100);

        Intent sent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The test reads the attachment URI's path as a local file, which must hold the log text
        // and be named sp_report.txt.
        Uri report = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("log line", new String(Files.readAllBytes(new File(report.getPath()).toPath()), StandardCharsets.UTF_8));
        assertEquals("sp_report.txt", new File(report.getPath()).getName());
        // The body is split into lines and each expected line is matched whole; extra lines are
        // allowed.
        List<String> lines = Arrays.asList(sent.getStringExtra(Intent.EXTRA_TEXT).split("\n"));
        assertTrue(lines.toString(), lines.contains("-Account: " + Flow.EMAIL));
        assertTrue(lines.toString(), lines.contains("-License: FREE"));
        assertTrue(lines.toString(), lines.contains("-App version: 2.0.4332"));
    }

    @Test
    public void feedbackWithoutALogAsksNothingAndWithoutAMailAppSaysSo() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SettingsActivity settings = openSettings(vault);
        settings.getListView().performItemClick(null, settings.mHeaders.size() - 1, 0);
        Flow.idle(100);

        // No storage request (no log to attach), no mail app to start: an error instead.
        assertNull(Flow.nextIntent(settings));
        // The latest dialog is taken as the error alert and is identified by searching its decor
        // view for the error text.
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(hasText(alert.getWindow().getDecorView(), settings.getString(R.string.error_occured)));
    }
}
