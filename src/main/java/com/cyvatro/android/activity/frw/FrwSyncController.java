/*
 * Singleton that finishes first-run setup after an account is connected. It unlocks local storage,
 * decides whether to download the cloud database or create a new one, aligns local two-factor
 * state with the account, and then returns control to FrwInvoker. setupSync saves the sync method
 * and runs setupSyncTask in doInBackground of an AsyncTaskWithDialog, so the blocking choice
 * dialog and createDb's key fetch run there. Both the sync and createDb paths end in nextStep,
 * which checks for an autofill update and reports completion.
 */
package com.cyvatro.android.activity.frw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

import com.eset.passwordmanager.R;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.callbacks.AutofillUpdate;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.core.creds.SpCredentials;
import com.cyvatro.android.core.enc.SecureValuesAesKey;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spunlock.SpUnlockCredentials;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.sync.BrandSyncDetails;
import com.cyvatro.android.sync.CloudSync;
import com.cyvatro.android.sync.SyncManager;
import com.cyvatro.android.unlockdatabasehelper.TfaFlow;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FrwSyncController {

  @Inject public SpAppManager spAppManager;
  @Inject public SpcManager spcManager;
  @Inject public SyncManager syncManager;
  @Inject public Connection connection;
  @Inject public FrwInvoker frwInvoker;
  @Inject public SettingsPref settingsPref;
  @Inject public BrandSyncDetails brandSyncDetails;
  @Inject public Application context;
  /**
   * Created with the controller rather than injected; only showDownloadDbOrNewDbDialog uses it.
   */
  public final DownloadOrCreateNewDbDialogHelper downloadOrCreateNewDbDialogHelper = new DownloadOrCreateNewDbDialogHelper();

  @Inject
  public FrwSyncController() {
  }

  /**
   * The database folder is cleared on every call, but unlocking happens only while locked. The
   * secure values are wiped first, and a new key is built from the password and 16 random bytes.
   */
  public void unlockFrw(String email, String password) {
    cleanUpDbsFolder();
    if (spAppManager.isLocked()) {
      spAppManager.getSecureValueManager().clearAll();
      spAppManager.unlock(email, password, null, new SecureValuesAesKey(password, MiscMethods.getRandomBytes(16)));
    }
  }

  public void cleanUpDbsFolder() {
    try {
      // Deletes the parent of the database path, meaning the whole folder and not just the file. A
      // failure is only logged, so unlockFrw continues.
      MiscMethods.deleteRecursive(new File(SPDBManager.getPath(context)).getParentFile());
    } catch (Exception ex) {
      SpLog.logException(ex);
    }
  }

  @SuppressLint("StaticFieldLeak")
  public void setupSync(final Activity activity, int syncMethod) {
    // The method is saved to settings before the task runs, but setupSyncTask reads its own sync
    // method from brandSyncDetails.
    settingsPref.setSyncMethod(syncMethod);
    new AsyncTaskWithDialog(activity) {
      @Override
      public Object doInBackground(Object... objects) {
        setupSyncTask(activity);
        return null;
      }
    }.execute();
  }

  public final void setupSyncTask(final Activity activity) {
    int syncMethod = brandSyncDetails.getSyncMethod();
    boolean isConnection = connection.isConnection();
    // Only method 1 needs the network at this point; other methods may continue offline.
    if (!isConnection && syncMethod == 1) {
      SpDialogs.showSnackbar(activity, activity.getString(R.string.you_are_not_connected_to_the_internet), true, SpDialogs.ToastStyle.ERROR);
      return;
    }
    // A failed cloud check is logged. While online it stops setup here with an error; offline it counts as no
    // cloud database, which leads to createDb.
    boolean cloudDatabaseExists = false;
    try {
      cloudDatabaseExists = spcManager.cloudDatabaseExists();
    } catch (SpcException e) {
      SpLog.logException(e);
      if (isConnection) {
        SpDialogs.showSnackbar(activity, activity.getString(R.string.general_error), true, SpDialogs.ToastStyle.ERROR);
        return;
      }
    }
    // A cloud database that exists is used when online or when the method is not 0. In that case
    // method 1 downloads directly and any other method asks the user. For example, offline with
    // method 0 and a database found falls through to createDb, and no database at all always means
    // createDb.
    boolean dbExists = cloudDatabaseExists;
    if (dbExists && (isConnection || syncMethod != 0)) {
      if (syncMethod == 1) {
        sync(activity);
      } else {
        showDownloadDbOrNewDbDialog(activity);
      }
    } else {
      createDb(activity);
    }
  }

  public final void showDownloadDbOrNewDbDialog(Activity activity) {
    // Blocks until the user chooses, which is why it is called from the background task.
    DownloadOrCreateNewDbDialogHelper.Result result = this.downloadOrCreateNewDbDialogHelper.showDownloadDbOrNewDbDialogBlocking(activity);
    switch (result) {
      case DOWNLOAD:
        sync(activity);
        break;
      case CREATE_NEW:
        createDb(activity);
        break;
    }
  }

  public final void createDb(Activity activity) {
    boolean tfa = false;
    // A key is fetched only when the account has TFA and the stored credentials lack a key. A null
    // key (fetch not completed) ends createDb without creating anything.
    try {
      // 1 = two-factor authentication enabled on the account
      if (spcManager.getTfaStatus() == 1 && spAppManager.getSpCredentials().getTfaKey() == null) {
        TfaFlow tfaFlow = new TfaFlow(activity);
        XString key = tfaFlow.fetchTfaKey();
        if (key == null) {
          return;
        }
        SpUnlockCredentials unlockCredentials = spAppManager.getSpCredentials().toSpUnlockCredentials();
        unlockCredentials.setTfaKey(key.toString());
        spAppManager.updateSpCredentials(unlockCredentials);
        // Set only when a key was fetched here; a key that was already stored leaves tfa false.
        tfa = true;
      }
    } catch (SpcException e) {
      // A failed TFA check is only logged, and creation continues with tfa still false.
      SpLog.logException(e);
    }
    int retval = spAppManager.createSpdb(spAppManager.getSpCredentials().getSpdbPassword(), tfa);
    // Any nonzero result removes the database file and throws, so nothing is uploaded.
    if (retval != 0) {
      new File(SPDBManager.getPath()).delete();
      throw new SpUnexpectedStateException("Unexpected spAppManager.createSpdb retval " + retval);
    }
    // nextStep runs as the completion callback of the upload.
    syncManager.createAndUploadDb(activity, () -> nextStep(activity));
  }

  /**
   * Returns false only when the key fetch yields null or an exception is caught. sync then stops
   * without calling nextStep.
   */
  public final boolean syncCloudTfa(Activity activity) {
    try {
      // Reconciles two mismatches. If the account has TFA but the local database does not, the
      // database is rekeyed with the master password merged with the fetched key. If local TFA is
      // on but the account's is off, it is rekeyed back to the bare master password and the stored
      // key is cleared. Matching states change nothing and return true.
      if (!spAppManager.getSpdbManager().isLocalTFAEnabled() && spcManager.getTfaStatus() == 1) {
        TfaFlow tfaFlow = new TfaFlow(activity);
        XString key = tfaFlow.fetchTfaKey();
        if (key == null) {
          return false;
        }
        String oldPassword = spAppManager.getSpCredentials().getMasterPassword();
        String newPassword = SpCredentials.mergeSpdbPassword(oldPassword, key.toString());
        spAppManager.getSpdbManager().changePassword(oldPassword, newPassword, true);
        SpUnlockCredentials unlockCredentials = spAppManager.getSpCredentials().toSpUnlockCredentials();
        unlockCredentials.setTfaKey(key.toString());
        spAppManager.updateSpCredentials(unlockCredentials);
      } else if (spAppManager.getSpdbManager().isLocalTFAEnabled() && spcManager.getTfaStatus() == 0) {
        String masterPassword = spAppManager.getSpCredentials().getMasterPassword();
        String key = spAppManager.getSpCredentials().getTfaKey();
        String oldPassword = SpCredentials.mergeSpdbPassword(masterPassword, key);
        // The old password is rebuilt with the same mergeSpdbPassword call the first branch uses
        // for the new password.
        spAppManager.getSpdbManager().changePassword(oldPassword, masterPassword, false);
        SpUnlockCredentials unlockCredentials = spAppManager.getSpCredentials().toSpUnlockCredentials();
        unlockCredentials.setTfaKey(null);
        spAppManager.updateSpCredentials(unlockCredentials);
      }
    } catch (SpcException | SpUnlockException e) {
      SpLog.logException(e);
      return false;
    }
    return true;
  }

  public final void sync(final Activity activity) {
    syncManager.downloadCloudDb(activity, new CloudSync.CloudSyncResult() {
      @Override
      public void onSuccess() {
        // A false result leaves the flow stopped here.
        if (syncCloudTfa(activity)) {
          nextStep(activity);
        }
      }

      @Override
      public void onFail() {
      }
    });
  }

  public final void nextStep(Activity activity) {
    SpLog.log("FrwSyncController.nextStep");

    new AutofillUpdate().checkForUpdate();
    frwInvoker.onSyncCompleted(activity);
  }
}
