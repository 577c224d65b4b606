/*
 * Runs a two-step master password change: the entry and confirmation fragments both report typed
 * text to onMasterPasswordEntered, which acts according to the current step. The first entry is
 * kept in newMp and the second must equal it. When the two match and differ from the current
 * master password, a background task saves the current database password, syncs, and only if that
 * sync succeeds hands newMp to PasswordChangeDialogs. A successful change stores the new
 * credentials, then syncs again with the saved old password and finishes the activity. The step
 * field must be set by setStep before any fragment reports input.
 */
package com.cyvatro.android.activity.changepassword;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.eset.passwordmanager.R;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.base.SpProtectedActivity;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fontviews.AssetsFontSpan;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.ToolbarUtils;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spunlock.SpUnlockCredentials;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.sync.CloudSync;
import com.cyvatro.android.sync.SyncManager;
import com.cyvatro.android.unlocklibhelper.PasswordChangeDialogs;

import javax.inject.Inject;

/*
 * This is activity for changing master password
 */
public class ChangeMasterPasswordActivity extends SpProtectedActivity implements MasterPasswordEnteredListener {

    /**
     * Filled by the injector call in onCreate, so these fields are null until then.
     */
    @Inject
    public SpAppManager spAppManager;
    @Inject
    public SpcManager spcManager;
    @Inject
    public SyncManager syncManager;

    /**
     * Looked up in onCreate before updateToolbarMenu and setStep run, because both use it;
     * updateToolbarMenu dereferences it without a null check.
     */
    public Toolbar mActionBarToolbar;
    public enum Step {
        ENTER_MP,
        CONFIRM_MP
    }
    /**
     * Stays null until onCreate calls setStep, so that first call always passes the equality
     * check. onMasterPasswordEntered switches on it, and a switch on null throws.
     */
    public Step step = null;
    /**
     * Holds the first entry between the two steps; the confirm step compares against its
     * toString().
     */
    public XString newMp = new XString(null);
    /**
     * Filled in syncAndChangeMasterPassword before the pre-change sync and read again only by
     * syncAndFinish.
     */
    public XString oldDatabasePassword = null; // SpCredentials are changed after successful MP change so we need backup password for the sync afterwards

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_master_password);
        // Injection runs after setContentView but before anything touches spAppManager, spcManager
        // or syncManager.
        InjectorKt.getAppInjector(this).inject(this);
        mActionBarToolbar = findViewById(R.id.toolbar_actionbar);
        ToolbarUtils.setBackNav(mActionBarToolbar, this);
        updateToolbarMenu();
        setStep(Step.ENTER_MP);
    }

    /**
     * Swaps in the fragment and toolbar title for the given step. Asking for the step already
     * shown returns at once, so the current fragment and any text typed into it are kept.
     */
    public final void setStep(Step step) {
        if (this.step == step) return;

        Fragment fragment = null;
        String title = null;
        switch (step) {
            case ENTER_MP:
                fragment = new EnterMasterPasswordStep1Fragment();
                title = getResources().getString(R.string.change_master_password);
                break;
            case CONFIRM_MP:
                fragment = new EnterMasterPasswordStep2Fragment();
                title = getResources().getString(R.string.confirm_master_password);
                break;
            default:
                break;
        }

        // The Roboto font span covers the whole title, from 0 to its length.
        SpannableString s = new SpannableString(title);
        s.setSpan(new AssetsFontSpan(this, "fonts/Roboto-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(mActionBarToolbar != null) {
            SpLog.logError("setTitle " + s);
            mActionBarToolbar.setTitle(s);
        }

        // The step is recorded before the transaction, so a fragment reporting input after it
        // appears is handled under the new step.
        this.step = step;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content, fragment, null);
        // With no back-stack entry, the fragment back stack cannot pop from the confirm step back
        // to the entry step.
        transaction.disallowAddToBackStack();
        // Commits synchronously, so the new fragment is attached when setStep returns; it does not
        // throw if the activity state was already saved.
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public void onMasterPasswordEntered(String newPassword) {
        // Example: "Abc1" typed at ENTER_MP is stored and the confirm fragment is shown. "Abc2" at
        // CONFIRM_MP shows the mismatch alert and keeps the step, so the user can retry. "Abc1"
        // then proceeds to the credential check.
        switch (step) {
            case ENTER_MP:
                newMp = new XString(newPassword);
                setStep(Step.CONFIRM_MP);
                break;
            case CONFIRM_MP:
                // A mismatch leaves step and newMp unchanged; nothing here returns to the first
                // step.
                if(!newPassword.equals(newMp.toString())){
                    SpDialogs.showAlert(2, getResources().getString(R.string.error), getResources().getString(R.string.passwords_not_matching), this);
                }
                else {
                    // Don't change anything if there is actually no change of MP
                    if (newPassword.equals(spAppManager.getSpCredentials().getMasterPassword())) {
                        // Equal to the current master password, so the activity closes without
                        // syncing or changing anything.
                        finish();
                    } else {
                        // The sync and the change run from doInBackground, off the UI thread;
                        // syncAndChangeMasterPassword therefore runs on that background thread.
                        new AsyncTaskWithDialog<Object>(this) {
                            @Override
                            public Object doInBackground(Object... objects) {
                                syncAndChangeMasterPassword();
                                return null;
                            }
                        }.execute();
                    }
                }
                break;
        }
    }

    /**
     * Adds the help item to the toolbar. Tapping it shows one alert built from two info strings,
     * each formatted with the app name and joined by a space.
     */
    public void updateToolbarMenu() {
        mActionBarToolbar.inflateMenu(R.menu.activity_frw);
        final MenuItem item = mActionBarToolbar.getMenu().findItem(R.id.menu_help);
        item.setIcon(R.drawable.icon_help);

        mActionBarToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (item.getItemId()) {
                    case R.id.menu_help:
                        SpDialogs.showAlert(1, getResources().
                                        getString(R.string.help),
                                getResources().getString(R.string.master_password_info, getString(R.string.app_name)) + " " +
                                        getResources().getString(R.string.master_password_confirm_info, getString(R.string.app_name)),
                                ChangeMasterPasswordActivity.this);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

    }

    /**
     * The order matters: the database password is saved first, because a successful change
     * replaces the stored credentials. changeMasterPassword runs only from the sync's onSuccess,
     * so a failed sync leaves the password unchanged and shows an error.
     */
    public final void syncAndChangeMasterPassword() {
        oldDatabasePassword = new XString(spAppManager.getSpCredentials().getSpdbPassword());
        syncManager.syncBeforeMpChange(this, new CloudSync.CloudSyncResult() {
            @Override
            public void onSuccess() {
                changeMasterPassword();
            }

            @Override
            public void onFail() {
                SpLog.log("Password change failed");

                SpDialogs.showAlert(2, getResources().getString(R.string.error), getString(R.string.could_not_change_master), ChangeMasterPasswordActivity.this);
            }
        });
    }

    /**
     * Builds PasswordChangeDialogs with a result callback and starts it with newMp. A thrown
     * SpUnlockException shows its own message on the UI thread, while a reported failure shows the
     * generic could-not-change error.
     */
    @SuppressLint("StaticFieldLeak")
    public final void changeMasterPassword() {
        PasswordChangeDialogs passwordChangeDialogs = new PasswordChangeDialogs(this, spAppManager, spcManager, new SPDBManager(), new PasswordChangeDialogs.UnlockResultCallback() {
            @Override
            public void onSuccess(SpUnlockCredentials spUnlockCredentials) {
                SpLog.log("Password has been changed");
                // Credentials are replaced before syncAndFinish, so the post-change sync sees the
                // new credentials together with oldDatabasePassword.
                spAppManager.updateSpCredentials(spUnlockCredentials);
                SpDialogs.showSnackbar(ChangeMasterPasswordActivity.this, getString(R.string.mp_changed), false, SpDialogs.ToastStyle.SUCCESS);
                syncAndFinish();
            }

            @Override
            public void onFailed(SpUnlockCredentials spUnlockCredentials) {
                SpLog.log("Password change failed");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SpDialogs.showAlert(2, getResources().getString(R.string.error), getString(R.string.could_not_change_master), ChangeMasterPasswordActivity.this);
                    }
                });
            }
        });

        try {
            // Passes the confirmed new password as plain text from the XString.
            passwordChangeDialogs.start(newMp.toString());
        } catch (SpUnlockException e) {
            SpLog.logException(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SpDialogs.showAlert(2, getResources().getString(R.string.error), e.getMessage(),
                            ChangeMasterPasswordActivity.this);
                }
            });
        }
    }

    /**
     * finish is passed as the completion action, so the activity closes only once
     * syncAfterMpChange invokes it.
     */
    public void syncAndFinish() {
        syncManager.syncAfterMpChange(this, oldDatabasePassword, this::finish);
    }
}
