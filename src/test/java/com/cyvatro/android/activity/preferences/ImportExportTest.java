/*
 * Robolectric tests for the import/export settings page. Export must leave exactly one .spdb file
 * in the public Downloads folder. That file's path must appear in the snackbar after the copied
 * text, and SPDBManager must open it with the master password. exports() finds such files by the
 * localized filename prefix. The import test checks that, with the free licence, both import
 * entries start ExpiredActivity, start no chooser and create no app_import folder.
 */
package com.cyvatro.android.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceFragment;

import com.cyvatro.android.Flow;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.expiration.ExpiredActivity;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {

    /** The exported database files in the public Downloads folder. */
    public static File[] exports(Context context) {
        String prefix = context.getString(R.string.export_db_filename_prefix);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".spdb"));
        // listFiles returns null when the folder is missing or unreadable; an empty array keeps
        // callers' length checks working.
        return files == null ? new File[0] : files;
    }

    @Test
    public void exportWritesADatabaseThatOpensWithTheMasterPassword() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity page = SettingsTest.openPage(vault, ImportExportFragmentNew.class);

        SettingsTest.clickPreference((PreferenceFragment) page.fragment, "export_db");
        // The snackbar shows after the export, so waiting for it puts the file checks after the
        // write.
        Flow.waitFor(() -> Flow.snackbar(page) != null);
        File[] files = exports(page);
        assertEquals(1, files.length);
        assertEquals(page.getString(R.string.copied) + ", " + files[0].getAbsolutePath(), Flow.snackbar(page));
        SPDBManager exported = new SPDBManager(files[0].getAbsolutePath());
        // The test treats a return of 0 from open as a successful open with that password.
        assertEquals(0, exported.open(Flow.PASSWORD));
        exported.close();
    }

    @Test
    public void importWithTheFreeLicenceMeetsTheLicenceGate() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        shadowOf(Flow.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity page = SettingsTest.openPage(vault, ImportExportFragmentNew.class);
        PreferenceFragment importExport = (PreferenceFragment) page.fragment;

        for (String key : new String[]{"import_db", "import_using_ext_apps"}) {
            SettingsTest.clickPreference(importExport, key);
            // Each key is passed as the assertion message, so a failure names the entry.
            assertTrue(key, Flow.next(page) instanceof ExpiredActivity);
            // No file chooser, no picker app.
            assertNull(key, Flow.nextIntent(page));
        }
        // No app_import folder under the data directory shows that nothing was staged for import.
        assertFalse(new File(page.getApplicationInfo().dataDir, "app_import").exists());
    }
}
