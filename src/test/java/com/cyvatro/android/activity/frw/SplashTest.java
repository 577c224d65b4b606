/*
 * Tests SplashActivity's routing and side features. On a fresh install it leads to MyDataActivity
 * and then the wizard; with an existing locked database it leads to MyDataActivity and then the
 * unlock screen. Three taps on the logging area turn diagnostic logging, its notification and the
 * Downloads log path on, and three more turn them off. An "export_database" extra, or a missing
 * native library, copies the database into the public Downloads folder. exportedCopy, used by both
 * export tests, requires exactly one non-empty .spdb file there.
 */
package com.cyvatro.android.activity.frw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.Flow;
import com.cyvatro.android.NativeLibsLoader;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.stubs.shadows.ShadowNativeLibsLoader;
import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SPDBInterfaceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void leadsToTheWizardOnAFreshInstallAndBehindTheUnlockOnceADatabaseExists() throws Exception {
        Activity main = Flow.next(Flow.start(SplashActivity.class));
        assertTrue(main instanceof MyDataActivity);
        assertTrue(Flow.next(main) instanceof FrwActivity_2);

        Flow.firstRun();
        Flow.app().appComponent.getSpAppManager().lock();
        // Drains the activities already queued, so the next Flow.next sees only what the fresh
        // splash starts.
        while (Flow.nextIntent(null) != null) {
            // the open vault's own unlock request
        }
        main = Flow.next(Flow.start(SplashActivity.class));
        assertTrue(main instanceof MyDataActivity);
        assertTrue(Flow.next(main) instanceof UnlockActivity);
    }

    @Test
    public void threeTapsTurnOnTheDiagnosticLogging() {
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Flow.start(SplashActivity.class);
        // The tap listener is attached only after the splash has started, so the test waits for it
        // before tapping.
        Flow.waitFor(() -> splash.findViewById(R.id.loggingClickable).hasOnClickListeners());
        Flow.click(splash, R.id.loggingClickable);
        Flow.click(splash, R.id.loggingClickable);
        // Two taps followed by 500 ms of idle time must leave logging off; only the third tap
        // turns it on.
        Flow.idle(500);
        assertFalse(SPDBInterfaceImpl.LOGGING);

        Flow.click(splash, R.id.loggingClickable);
        Flow.waitFor(() -> SPDBInterfaceImpl.LOGGING);
        assertTrue(CyvaTroApp.DEBUG);
        NotificationManager notifications = Flow.app().getSystemService(NotificationManager.class);
        // The logging notification, looked up by its id, must appear after the third tap and be
        // gone after three more taps.
        Flow.waitFor(() -> shadowOf(notifications).getNotification(9999) != null);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/",
                CyvaTroApp.log_path);

        // Three more taps turn it off again.
        for (int tap = 0; tap < 3; tap++)
            Flow.click(splash, R.id.loggingClickable);
        Flow.waitFor(() -> !SPDBInterfaceImpl.LOGGING);
        Flow.waitFor(() -> shadowOf(notifications).getNotification(9999) == null);
        assertFalse(CyvaTroApp.DEBUG);
    }

    @Test
    public void exportDatabaseExtraCopiesTheVaultToDownloads() throws Exception {
        Flow.firstRun();
        Flow.start(SplashActivity.class, new Intent(Flow.app(), SplashActivity.class).putExtra("export_database", "1"));
        File copy = exportedCopy();
        Flow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(Flow.app().getString(R.string.copied) + ", " + copy.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheNativeLibrariesTheSplashShowsTheErrorAndExportsTheDatabase() throws Exception {
        Flow.firstRun();
        // Draining the queued intents after the lock leaves the splash as the only source of
        // activities under test.
        Flow.app().appComponent.getSpAppManager().lock(); // a cold start: no credentials in memory
        while (Flow.nextIntent(null) != null) {
            // the open vault's own unlock request
        }
        // The shadow loader is told which library to treat as absent. A new NativeLibsLoader is
        // installed so the splash runs against it.
        ShadowNativeLibsLoader.missingLib = "spdb-wrapper";
        CyvaTroApp.libsLoader = new NativeLibsLoader(Flow.app());

        SplashActivity splash = Flow.start(SplashActivity.class);
        SPDialog dialog = (SPDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.err_spdb_library, splash.getString(R.string.app_name)), dialog.message);
        String copied = splash.getString(R.string.copied) + ", " + exportedCopy().getAbsolutePath();
        Flow.waitFor(() -> copied.equals(Flow.snackbar(splash)));

        // Even after 4000 ms the splash starts nothing; it waits on the error dialog, whose
        // positive button finishes the splash.
        Flow.idle(4000);
        assertNull(Flow.nextIntent(splash));
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(splash.isFinishing());
    }

    private static File exportedCopy() {
        File[] copies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.endsWith(".spdb"));
        // Exactly one .spdb file must be in Downloads, and it must be non-empty, so a second
        // export or an empty copy fails here.
        assertEquals(1, copies.length);
        assertTrue(copies[0].length() > 0);
        return copies[0];
    }
}
