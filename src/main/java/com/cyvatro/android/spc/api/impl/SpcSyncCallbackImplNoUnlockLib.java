/*
 * Implements the sync callbacks that lend the local password-protected database to a sync engine
 * and take changed copies back. acquireDb copies the live database file to a temporary path and
 * reports its version. releaseDb, when told the copy changed, checks and test-opens it, closes the
 * shared SPDBManager, copies the file over the live one and reopens the manager. mergeDb
 * synchronizes a cloud file into the local one, then copies the cloud file over the local path.
 * Opening a foreign database tries stored passwords first and falls back to a blocking unlock
 * dialog on the given activity; failures surface as SpcException with numeric codes, or as
 * SpUnexpectedStateException on some paths.
 */
package com.cyvatro.android.spc.api.impl;

import android.app.Activity;
import android.app.Application;

import com.selvalix.spdb.iface.SPDBInterfaceImpl;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.selvalix.spdb.iface.constants.RetVal;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.dbincompatible.IsDatabaseCompatibleResult;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.dialogs.AsyncTaskDialog;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.spc.api.helpers.MkTimeShift;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.SpcSyncCallback;
import com.cyvatro.android.sync.BrandSyncDetails;
import com.cyvatro.android.unlockdatabasehelper.UnlockDatabaseDialogsNoUnlocklib;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import javax.inject.Inject;

public class SpcSyncCallbackImplNoUnlockLib implements SpcSyncCallback {

    @Inject
    public Application context;

    @Inject
    public BrandSyncDetails brandSyncDetails;

    @Inject
    public SpAppManager spAppManager;

    public final SPDBManager spdbManager;
    /**
     * Optional first password tried by openDatabaseUseDefaults; when null, that attempt is
     * skipped.
     */
    public XString cloudSpdbMasterPassword;
    /**
     * Optional out-parameter: when non-null, it receives the result of every compatibility check.
     */
    public IsDatabaseCompatibleResult isvalidDBBoolean;
    /**
     * May be null, in which case openCloudDatabase cannot fall back to the unlock dialog and fails
     * with code 6.
     */
    public final Activity activity;

    public SpcSyncCallbackImplNoUnlockLib(Activity activity, SPDBManager spdbManager, XString cloudSpdbMasterPassword, IsDatabaseCompatibleResult isvalidDBBoolean) {
        this.spdbManager = spdbManager;
        this.activity = activity;
        this.cloudSpdbMasterPassword = cloudSpdbMasterPassword;
        this.isvalidDBBoolean = isvalidDBBoolean;
        // Injection runs last, so context, brandSyncDetails and spAppManager are usable only after
        // construction completes.
        InjectorKt.getAppInjector(activity).inject(this);

    }

    /**
     * A return of 0 from IsDatabaseCompatible counts as compatible. The flag is recorded before
     * throwing, so holders of the result object also see false, and incompatibility is reported as
     * code 10.
     */
    private void checkDbCompatibility(String dbPath) throws SpcException {
        final boolean valid = new SPDBInterfaceImpl().IsDatabaseCompatible(dbPath) == 0;
        if (this.isvalidDBBoolean != null) {
            this.isvalidDBBoolean.set(valid);
        }
        if (!valid) {
            throw new SpcException(10, "Incoming database is not compatible");
        }
    }

    @Override
    public long getDbVer() {
        // Returns 0 when there is no shared manager, so acquireDb then reports version 0.
        long ret = 0;
        if (spdbManager != null) {
            ret = MkTimeShift.millis2Int(getDBVersion(spdbManager));
        }
        return ret;
    }

    /**
     * Merges the cloud database into the local one and replaces the local database file with the merged result.
     * @param localDbFile - absolute path to local database
     * @param cloudDbFile - cloud database file
     * @return version of the merged database
     * @throws SpcException if operation failed
     */
    @Override
    public long mergeDb(String localDbFile, String cloudDbFile) throws SpcException {
        try {
            // Runs first, so an incompatible cloud file fails with code 10 before anything is
            // opened.
            checkDbCompatibility(cloudDbFile);

            int i = -1;

            if (spdbManager == null) {
                SpLog.logError("SPDBManager is null");
                // This exception is not an SpcException, so it bypasses the catch at the end of
                // the method and is not logged there.
                throw new SpUnexpectedStateException("Unable to merge Dbs SPDB manager is null");
            }

            // A separate handle on the cloud file, opened here to prove that some password works
            // before synchronizing.
            SPDBManager spDBManager = new SPDBManager(cloudDbFile);
            SpLog.log("try to open Cloud DB");

            if (!openCloudDatabase(spDBManager)) {
                SpLog.logError("MergeDB - unable to open remote database: " + cloudDbFile);
                throw new SpcException(6, "Unable to open database");
            }

            SpLog.log("Cloud DB was opened, Try merge DB's");
            // Both synchronize passwords come from the same credential call, so the local and
            // cloud files are passed the same spdb password.
            String spdbPassword = spAppManager.getSpCredentials().getSpdbPassword();


            String spdbPassword1 = spAppManager.getSpCredentials().getSpdbPassword();

            try {
                spdbManager.synchronizeDatabases(localDbFile, spdbPassword, cloudDbFile, spdbPassword1);
            } catch (SpdbRetValException e) {
                // Return value 7 becomes SpUnexpectedStateException and any other failure becomes
                // code 6; the cloud handle is closed on both paths.
                if (e.getRetVal() == 7) {
                    spDBManager.close();
                    SpLog.logError("Fail during merge");
                    throw new SpUnexpectedStateException("Unable to open database - incorrect password - invalid state");
                }
                spDBManager.close();
                throw new SpcException(6, e);
            }
            SpLog.log("Merge is OK");

            // A fresh handle reopens the cloud file after synchronization to read its modification
            // time, which becomes the returned version.
            SPDBManager spdb = new SPDBManager(cloudDbFile);
            try {
                SpLog.logError("try open local DB");
                RetVal.checkRetValOk(spdb.open(spdbPassword1));
                SpLog.logError("local DB is opened, get DB version");
                i = MkTimeShift.millis2Int(getDBVersion(spdb));
            } catch (Exception e) {
                SpLog.logError("Failed open local DB");
                throw new SpcException(6, e);
            } finally {
                // Runs whether or not the version read succeeded. A failed copy is logged and
                // reported as code 6.
                spdb.close();
                spDBManager.close();
                try {
                    new File(localDbFile).delete();
                    // The local path ends up as a byte copy of the cloud file.
                    MiscMethods.copy(new File(cloudDbFile), new File(localDbFile));
                } catch (IOException e) {
                    SpLog.logException(e);
                    SpLog.logError("Failed copying merged db");
                    throw new SpcException(6, e);
                }
            }
            return i;
        } catch (SpcException ex) {
            // Logged and rethrown unchanged, so callers keep the original code.
            SpLog.logException("mergeDb", ex);
            throw ex;
        }
    }

    /**
     * Copies the current database into a temporary file, or creates an empty one if there is no database.
     */
    @Override
    public AcquireDbCont acquireDb() throws SpcException {
        // The version is read from the shared manager before copying, not from the copied file.
        final long ver = getDbVer();
        try {
            // do copy of current db file
            String dbpath = SPDBManager.getPath(context);
            String temppath = SPDBManager.getTempPath(context);

            // With an existing database the temp file is a full copy. Otherwise it is recreated
            // empty, so on success the returned path exists either way.
            if (new File(dbpath).exists()) {
                File dbpathFile = new File(dbpath);
                File temppathFile = new File(temppath);

                MiscMethods.copy(dbpathFile, temppathFile);
            } else {
                // no db - simple create empty File
                File temppathFile = new File(temppath);
                SpLog.log("Temp path is " + temppathFile.getPath());
                if (temppathFile.exists()) {
                    temppathFile.delete();
                }
                temppathFile.createNewFile();
            }
            SpLog.log("AcquireDatabase finished");
            return new AcquireDbCont(temppath, ver);
        } catch (Exception ex) {
            SpLog.logException("acquireDb", ex);
            // Every failure, IOException included, becomes code 6; the cause is only logged, not
            // attached.
            throw new SpcException(6, "Acquire database failed ");
        }
    }

    /**
     * Replaces the local database with the temporary one if it was changed, then deletes the temporary file.
     * @param ret - 0 if no change in db, otherwise changed
     * @param dbPath - temp file with new DB
     */
    @Override
    public void releaseDb(int ret, String dbPath) throws SpcException {
        SpLog.log("releaseDb " + dbPath + " " + ret);
        final File file = new File(dbPath);
        try {
            // A missing temp file is code 3. The finally block still runs but finds nothing to
            // delete.
            if (!file.exists()) {
                SpLog.log("releaseDb temp file " + dbPath + " does not exist");
                throw new SpcException(3, "file " + dbPath + " does not exist");
            }
            SpLog.log("Temp file exists");

            // For an unchanged copy the method returns early and leaves the live database
            // untouched; the finally block still deletes the temp file.
            if (ret == 0) {
                return;
            }

            // .. otherwise db file was changed ..
            checkDbCompatibility(dbPath);

            // Closed before its file is overwritten and reopened once the replacement attempt ends.
            if (spdbManager != null) {
                spdbManager.close();
            }

            try {
                // Test-opens the temp file with one of the known passwords, or via the dialog,
                // before it may overwrite the live file.
                SPDBManager spDBManager = new SPDBManager(dbPath);
                if (!openCloudDatabase(spDBManager)) {
                    throw new SpcException(6, "Unable to open cloud DB");
                }
                spDBManager.close();

                SpLog.log("releaseDb" + ".replacing");

                try {
                    MiscMethods.copy(file, new File(SPDBManager.getPath(context)));
                } catch (IOException e) {
                    SpLog.logException(e);
                    throw new SpcException(6, "error copying temporary db");
                }
            } finally {
                // Reopens with the spdb password whether the copy succeeded or failed, so the
                // shared manager is open again even after an error.
                if (spdbManager != null) {
                    spdbManager.open(spAppManager.getSpCredentials().getSpdbPassword());
                }
            }

            // Only when the sync method is 2 and the started activity's dialog context is not in a
            // waiting state is cache() called after a successful replacement.
            if (brandSyncDetails.getSyncMethod() == 2 &&
                    !AsyncTaskDialog.isContextInWaitingState(CyvaTroApp.getAppContext().getDialogContextProvider().getStartedActivityContext())) {
                spAppManager.cache();
            }
        } catch (SpcException e) {
            SpLog.logException("releaseDb", e);
            throw e;
        } finally {
            // delete temporary db file
            try {
                // The temp file is removed on every exit path, including the early return and
                // exceptions. A deletion error is logged and swallowed so it cannot replace the
                // exception already in flight.
                if (file.exists()) {
                    file.delete();
                }
            } catch (Throwable t) {
                SpLog.logException("releaseDb", t);
            }
        }
    }

    /**
     * Example: in a default time zone whose raw offset is 3600000, the result is the stored
     * timestamp minus 3600000. getRawOffset is in milliseconds and ignores daylight saving time.
     */
    public static long getDBVersion(SPDBManager spdb) {
        Calendar calendar = Calendar.getInstance();

        // Subtract the raw offset of the default time zone.
        return spdb.getLastModificationUnixTimestamp() - calendar.getTimeZone().getRawOffset();
    }

    /**
     * Tries up to three passwords in order: the optional cloud master password, the stored spdb
     * password, then the master password if it differs from the spdb one. An open result of 0
     * means success.
     */
    private boolean openDatabaseUseDefaults(final SPDBManager spdbManager) {
        if (cloudSpdbMasterPassword != null && spdbManager.open(cloudSpdbMasterPassword.toString()) == 0) {
            return true;
        }

        final String spdbPassword = spAppManager.getSpCredentials().getSpdbPassword();

        if (spdbManager.open(spdbPassword) == 0) {
            return true;
        }

        final String masterPassword = spAppManager.getSpCredentials().getMasterPassword();

        // Skips a second, identical attempt when both stored passwords are equal.
        return !spdbPassword.equals(masterPassword) && spdbManager.open(masterPassword) == 0;
    }

    /**
     * Returns true when the database ends up open and false when the dialog yields a non-null
     * result. Throws code 6 when no activity is set, or SpUnexpectedStateException if the open
     * after the dialog fails.
     */
    private boolean openCloudDatabase(SPDBManager spDBManager) throws SpcException {

        // if we can open it on device always, then do so as it is default ...
        if (openDatabaseUseDefaults(spDBManager)) {
            return true;
        }

        // ... if not, then we will need user input
        if (activity == null) // this is an error
        {
            throw new SpcException(6, "activity not provided. No user input expected");
        }

        // blockingGet waits on the calling thread until the unlock dialog finishes. A null result
        // is followed by one more open with the spdb password read again from the credentials.
        if (UnlockDatabaseDialogsNoUnlocklib.unlockDatabaseDialogsNoUnlockLib(activity, spDBManager, spAppManager.getSpCredentials().getMasterPassword(), spAppManager.getSpCredentials().getTfaKey()).blockingGet() == null) {
            if (spDBManager.open(spAppManager.getSpCredentials().getSpdbPassword()) == 0) {
                return true;
            } else {
                throw new SpUnexpectedStateException("Could not open database");
            }
        }
        return false;
    }
}
