/*
 * Imports a password database file (.spdb) into the app's own database, or exports it, from a
 * preferences screen. Each of the three click handlers checks storage permissions first and, when
 * they are missing, asks for them and reruns itself once they are granted. Both import paths start
 * a picker with IMPORT_FILE_REQUEST_CODE; onActivityResult copies the chosen file into a private
 * directory and passes it to importFile, which runs openDatabase on a background task.
 * openDatabase tries the current passphrases through importDatabase and runImport, which opens the
 * file, strips its shared data, merges it and then syncs; failing that, an unlock dialog is shown
 * and importDatabase runs again once it completes.
 */
package com.cyvatro.android.activity.preferences;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.activity.expiration.NewItemInterceptorKt;
import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.filechooser.FileChooserActivity;
import com.cyvatro.android.filechooser.FileUtils;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.ExportUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.permissions.PermissionRequestController;
import com.cyvatro.android.permissions.PermissionUtils;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.sync.SyncManager;
import com.cyvatro.android.unlockdatabasehelper.UnlockDatabaseDialogsNoUnlocklib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.inject.Inject;

public class ImportExportFragmentNew extends PreferenceFragment {

    @Inject public SpAppManager spAppManager;
    @Inject public SharedItemManager sharedItemManager;
    @Inject public ExportUtils exportUtils;
    @Inject public SyncManager syncManager;
    @Inject public AndroidAppUtils androidAppUtils;
    @Inject public PermissionRequestController permissionRequestController;

    /**
     * Request code shared by both import pickers; onActivityResult acts only on results that carry
     * this value.
     */
    public int IMPORT_FILE_REQUEST_CODE = 111;
    /**
     * Set once the list has been restyled, so onResume does the styling only once per fragment
     * instance.
     */
    public boolean mListStyled;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fills the @Inject fields, which onCreateView and the click handlers it registers rely
        // on; onAttach runs before onCreateView.
        InjectorKt.getAppInjector(activity).inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mListStyled) {
            // getView() is null when no view exists yet; the flag then stays false and the styling
            // is tried again on the next resume.
            final View view = getView();
            if (view != null) {
                ListView lv = view.findViewById(android.R.id.list);
                // A transparent selector and divider plus zero padding remove the list's default
                // row highlight and separators.
                lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
                lv.setDivider(new ColorDrawable(Color.TRANSPARENT));
                lv.setCacheColorHint(Color.TRANSPARENT);
                lv.setPadding(0, 0, 0, 0);

                mListStyled = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        // The preferences must be loaded here, before findPreference is asked for the three keys
        // below.
        addPreferencesFromResource(R.xml.preferences_importexport);

        getActivity().setTitle(getString(R.string.import_export));

        findPreference("import_db").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(final Preference pref) {
                // When interceptNewItem returns true, the click is reported as handled and no
                // picker opens.
                if(NewItemInterceptorKt.interceptNewItem(getActivity())) return true;

                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Both read and write storage permissions are needed. If either is missing, the
                // request is made and false is returned; the grant callback calls this same
                // handler again with the same preference, which then passes this check and opens
                // the chooser.
                if (!PermissionUtils.hasSelfPermissions(getActivity(), permissions)) {
                    permissionRequestController.askPermission(getActivity(),
                        getActivity().getString(R.string.fs_access_desc),
                        permissions,
                        () -> onPreferenceClick(pref),
                        () -> PermissionUtils.showGenericPermissionDeniedToast(getActivity())
                    );
                    return false;
                }

                try {
                    Intent intent = new Intent(getActivity(),FileChooserActivity.class);
                    intent.putExtra("action", getString(R.string.import_db));
                    // Started from the fragment rather than the activity, so the result arrives in
                    // this fragment's onActivityResult.
                    ImportExportFragmentNew.this.startActivityForResult(intent, IMPORT_FILE_REQUEST_CODE);
                }
                catch (Exception e) {
                    // A failure to start the chooser is only logged; the click still counts as
                    // handled.
                    SpLog.logException(e);
                }

                return true;
            }
        });

        findPreference("import_using_ext_apps").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(final Preference pref) {
                if(NewItemInterceptorKt.interceptNewItem(getActivity())) return true;

                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!PermissionUtils.hasSelfPermissions(getActivity(), permissions)) {
                    permissionRequestController.askPermission(getActivity(),
                        getActivity().getString(R.string.fs_access_desc),
                        permissions,
                        () -> onPreferenceClick(pref),
                        () -> PermissionUtils.showGenericPermissionDeniedToast(getActivity())
                    );
                    return false;
                }

                Intent intent = FileUtils.createGetContentIntent();
                // The picker is launched only when some app can resolve the intent; otherwise an
                // error alert is shown.
                if ( androidAppUtils.intentCanBeResolved(intent) ) {
                    try {
                        // Marks the autolock as waiting for user interaction while the external
                        // app is in front; onActivityResult, onDestroy and the launch-failure
                        // branch below each reset it.
                        spAppManager.getSpAutolock().setWaitForUserInteraction();
                        // Launched with IMPORT_FILE_REQUEST_CODE, so an external pick takes the
                        // same result path as the in-app chooser.
                        startActivityForResult(
                                androidAppUtils.startActivityIntent(intent, getResources().getString(R.string.import_using_ext_apps)),
                                IMPORT_FILE_REQUEST_CODE);
                    } catch (ActivityNotFoundException e) {
                        SpLog.logException(e);
                        // Resolution succeeded but the launch failed, so the waiting flag set
                        // above is cleared before the error is shown.
                        spAppManager.getSpAutolock().resetWaitForUserInteraction();
                        SpDialogs.showAlert(2, getString(R.string.error),
                                getString(R.string.no_results_found), getActivity());
                    }
                } else {
                    SpDialogs.showAlert(2, getString(R.string.error),
                            getString(R.string.no_results_found), getActivity());
                }
                return true;
            }
        });
        findPreference("export_db").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(final Preference pref) {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!PermissionUtils.hasSelfPermissions(getActivity(), permissions)) {
                    permissionRequestController.askPermission(getActivity(),
                        getActivity().getString(R.string.fs_access_desc),
                        permissions,
                        () -> onPreferenceClick(pref),
                        () -> PermissionUtils.showGenericPermissionDeniedToast(getActivity())
                    );
                    return false;
                }

                // Export runs off the UI thread inside AsyncTaskWithDialog, and its return value
                // is ignored.
                new AsyncTaskWithDialog(getActivity()) {
                    @Override
                    public Object doInBackground(Object... params) {
                        exportUtils.databaseExport(getActivity());
                        return null;
                    }
                }.execute();
                return true;
            }
        });

        return v;
    }


    @Override
    public void onDestroy() {
        // Clears the waiting flag in case the fragment goes away while an external picker is still
        // open.
        spAppManager.getSpAutolock().resetWaitForUserInteraction();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Reset first, for every result, so the flag is cleared even when the result is
            // cancelled or ignored.
            spAppManager.getSpAutolock().resetWaitForUserInteraction();
            if (requestCode != 1 && requestCode == IMPORT_FILE_REQUEST_CODE) {
                // A cancelled picker does nothing; only RESULT_OK goes on to the file checks.
                if (resultCode == Activity.RESULT_OK) {
                    System.out.println(MiscMethods.intentToString(data));
                    final File file = FileUtils.getFile(getActivity(), data);
                    System.out.println(file);
                    // The lowercasing uses the app locale, so "Backup.SPDB" passes, while
                    // "backup.zip" or a file that no longer exists gets the unsupported-format
                    // alert.
                    if (file != null && file.exists() && file.getAbsolutePath().toLowerCase(CyvaTroApp.getLocale()).endsWith(".spdb")) {
                        try {
                            // The private "import" directory is emptied and recreated on each
                            // import, so only the latest copy lives there; importFile receives
                            // this copy, not the picked file.
                            final File dir = getActivity().getDir("import", Context.MODE_PRIVATE);
                            MiscMethods.deleteRecursive(dir);
                            dir.mkdirs();

                            // createTempFile gives a unique name starting with "import_" and
                            // ending with ".spdb".
                            final File tempFile = File.createTempFile("import_", ".spdb", dir);
                            MiscMethods.copy(file, tempFile);

                            importFile(tempFile.getAbsolutePath());

                        } catch (Throwable e) {
                            // Failures while copying or starting the import show a general error;
                            // the outer catch covers anything thrown before this point, such as in
                            // FileUtils.getFile.
                            SpLog.logException(e);
                            SpDialogs.showAlert(2, getString(R.string.error), getString(R.string.general_error), getActivity());
                        }

                    } else {
                        SpDialogs.showAlert(2, getString(R.string.error), getString(R.string.not_supported_format), getActivity());
                    }
                }
            }
        } catch (Throwable e) {
            SpLog.logException(e);
            SpDialogs.showAlert(2, getString(R.string.error), getString(R.string.general_error), getActivity());
        }
    }

    /**
     * Sync runs only after a successful merge, and the result is the merge's result.
     */
    public final boolean tryRunImportWithPassword(final SPDBManager importSPDB, final String password) {
        if (!runImport(importSPDB, password)) {
            return false;
        }
        // A screen left during the import has no activity to sync with; the merged data goes
        // along with the next sync.
        if (getActivity() != null) {
            syncManager.processSync(getActivity());
        }
        return true;
    }

    /**
     * Returns true as soon as one passphrase works. The master passphrase is tried only when it
     * differs from the sync passphrase, so the same password is never tried twice.
     */
    public final boolean importDatabase(final SPDBManager importSPDB) {
        // Try to import the spdb assuming that the export file is protected with sync passphrase
        final String spdbPassphrase = spAppManager.getSpCredentials().getSpdbPassword();
        if (tryRunImportWithPassword(importSPDB, spdbPassphrase)) {
            return true;
        }

        // Try to import the spdb assuming that the export file is protected with master passphrase
        final String masterPassphrase = spAppManager.getSpCredentials().getMasterPassword();
        if (!spdbPassphrase.equals(masterPassphrase)) {
            if (tryRunImportWithPassword(importSPDB, masterPassphrase)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Runs on the background thread started by importFile. When neither current passphrase works,
     * the unlock dialog gets the current master password and TFA key; on completion importDatabase
     * runs again, and an error there is only logged.
     */
    public final void openDatabase(final SPDBManager importSPDB) {
        // Try to import the spdb assuming that the export file is protected with current passphrases
        if (importDatabase(importSPDB)) {
            return;
        }

        UnlockDatabaseDialogsNoUnlocklib
                .unlockDatabaseDialogsNoUnlockLib(getActivity(), importSPDB, spAppManager.getSpCredentials().getMasterPassword(), spAppManager.getSpCredentials().getTfaKey())
                .subscribe(() -> importDatabase(importSPDB), e -> SpLog.log("Unlocking imported database failed"));
    }

    public final void importFile(final String file) {
        // Later steps read only this manager's path; runImport opens its own manager on a working
        // copy.
        final SPDBManager importSPDB = new SPDBManager(file);

        // Opening, merging and syncing all run in doInBackground, which is why runImport posts its
        // alert to the UI thread.
        new AsyncTaskWithDialog(getActivity()) {
            @Override
            public Object doInBackground(Object... params) {
                openDatabase(importSPDB);
                return null;
            }
        }.execute();
    }

    /**
     * Returns false when the copy, the opening with the given password, or the merge fails, and
     * true only after a merge into the app database at spdbApp.PATH.
     */
    public boolean runImport(final SPDBManager importSPDB, final String password) {
        final String importFilePath = importSPDB.path();
        final SPDBManager spdbApp = spAppManager.getSpdbManager();

        // A file already at cacheDir/temp.spdb is merged in place; any other path is first copied
        // to cacheDir/.temp_import. toMerge is deleted after the merge attempt, so an in-place
        // temp.spdb is used up by it.
        final File tempFile = new File(CyvaTroApp.getAppContext().getCacheDir(), "temp.spdb");
        final File toMerge = tempFile.getAbsolutePath().equals(importFilePath) ? new File(importFilePath) : new File(CyvaTroApp.getAppContext().getCacheDir(), ".temp_import");
        if ( !tempFile.getAbsolutePath().equals(importFilePath) ) {
            try {
            	MiscMethods.copy(new File(importFilePath), toMerge);
            } catch (IOException e) {
                SpLog.logException(e);
                return false;
            }
        }

        try {
            final SPDBManager importDb = new SPDBManager(toMerge.getAbsolutePath());
            // A return value of 0 means the file opened; any other value fails this attempt, so
            // importDatabase can move on to its next passphrase.
            if (importDb.open(password) == 0) {
                try {
                    // Shared data is removed from the working copy only, before merging; the
                    // handle is closed in the finally even if the removal throws.
                    this.sharedItemManager.removeSharedData(importDb.dbHandle.getValue());
                } finally {
                    importDb.close();
                }
            } else {
                return false;
            }
        } catch (SpslException e) {
            SpLog.logException(e);
            return false;
        }

        try {
            // Merges toMerge, opened with the import password, into the app database, which is
            // opened with the sync passphrase.
            spdbApp.synchronizeDatabases(spdbApp.PATH,
                    this.spAppManager.getSpCredentials().getSpdbPassword(),
                    toMerge.getAbsolutePath(),
                    password);
        } catch (SpdbRetValException e) {
            // This runs on the background thread, so the alert is posted to the UI thread. A screen
            // left during the import has none to show it on.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> SpDialogs.showAlert(2,
                        this.getResources().getString(R.string.merge),
                        this.getResources().getString(R.string.err9157_msg), this.getActivity()));
            }
            return false;
        } finally {
            toMerge.delete();
        }

        return true;
    }
}
