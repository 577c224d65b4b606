/*
 * Drives the storage permission request that the database export makes. askFromExport clicks the
 * export preference, follows the app to PermissionRequestActivity, gets past the rationale dialog
 * if one is shown, and checks that both storage permissions were requested. The test then answers
 * the request itself through onRequestPermissionsResult, first with a denial and then with a
 * grant. It checks the page's snackbar and the files that ImportExportTest.exports finds.
 */
package com.cyvatro.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.preference.PreferenceFragment;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.preferences.ImportExportFragmentNew;
import com.cyvatro.android.activity.preferences.ImportExportTest;
import com.cyvatro.android.activity.preferences.SettingsActivity;
import com.cyvatro.android.activity.preferences.SettingsTest;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The storage request the database export makes, answered by the user both ways. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {

    /**
     * The order matters here: assertArrayEquals compares the arrays element by element, and each
     * result array below pairs its answers with these permissions by index.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Export without storage access: the app asks through PermissionRequestActivity. */
    static PermissionRequestActivity askFromExport(SettingsActivity page) {
        // The export preference is clicked on the settings page's fragment, which starts the
        // request activity.
        SettingsTest.clickPreference((PreferenceFragment) page.fragment, "export_db");
        PermissionRequestActivity request = (PermissionRequestActivity) Flow.next(page);
        // If no permission request is recorded yet, the activity is showing the rationale dialog
        // first.
        if (shadowOf(request).getLastRequestedPermission() == null) {
            // Asked before and denied: the rationale comes first; the user goes on.
            androidx.appcompat.app.AlertDialog rationale = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The positive button lets the activity go on and make the request.
            rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Flow.idle(100);
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        return request;
    }

    @Test
    public void grantedStorageLetsTheExportRunAndDeniedStopsIt() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SettingsActivity page = SettingsTest.openPage(vault, ImportExportFragmentNew.class);

        // Denied (the system may still ask again): the caller shows the generic denial and exports nothing.
        PermissionRequestActivity request = askFromExport(page);
        // Both permissions are marked as still askable before the denial is delivered.
        for (String permission : STORAGE)
            shadowOf(Flow.app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // The request code is taken from the recorded request, so the activity receives the code
        // it asked with.
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Flow.waitFor(request::isFinishing);
        // The snackbar only appears after the looper has run, so the test waits for it before
        // comparing the text.
        Flow.waitFor(() -> Flow.snackbar(page) != null);
        assertEquals(page.getString(R.string.permissions_required_title), Flow.snackbar(page));
        // After the denial, no export file exists.
        assertEquals(0, ImportExportTest.exports(page).length);

        // Granted: the request ends and the export the user asked for runs.
        request = askFromExport(page);
        // The shadow application grants the permissions before the result arrives, so any later
        // permission check agrees with the grant results passed in.
        shadowOf(Flow.app()).grantPermissions(STORAGE);
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Flow.waitFor(request::isFinishing);
        // The export finishes after the request activity ends, so the test waits until exactly one
        // file exists.
        Flow.waitFor(() -> ImportExportTest.exports(page).length == 1);
        // The expected snackbar is the copied string, a comma and a space, then the absolute path
        // of the exported file.
        String copied = page.getString(R.string.copied) + ", " + ImportExportTest.exports(page)[0].getAbsolutePath();
        Flow.waitFor(() -> copied.equals(Flow.snackbar(page)));
    }
}
