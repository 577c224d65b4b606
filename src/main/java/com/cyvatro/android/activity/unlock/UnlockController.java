/*
 * Runs the unlock flow as a state machine keyed on `waitingFor`, publishing which unlock screen to
 * show through the `unlockScreen` relay. The first subscription to `getUnlockScreenObservable`
 * calls `checkStart`, which builds a fresh `SpUnlockManager`, registers the unlock view and runs
 * `unlock()` on an IO thread behind a blocking dialog. Then `unlockOpen` picks the protection
 * screen or commits stored credentials. Credentials coming back through the `UnlockEventListener`
 * callbacks land in fields and go through `unlockCommit`. That method forwards them to the unlock
 * view on a background thread according to the current state, and `checkUnlocked` emits `UNLOCKED`
 * once the app manager reports it is no longer locked. A lock event from `SpAppManager` calls
 * `destroy`, which drops the manager and resets the screen to `INIT`, so the next subscription
 * starts over.
 */
package com.cyvatro.android.activity.unlock;

import android.annotation.SuppressLint;
import android.app.Application;

import com.eset.passwordmanager.R;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.jakewharton.rxrelay2.PublishRelay;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.preferences.appprotection.AltMethodDialogs;
import com.cyvatro.android.activity.unlock.callback.SpUnlockCallback;
import com.cyvatro.android.activity.unlock.callback.UnlockEventListener;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.async.AsyncTaskBlockingHelper;
import com.cyvatro.android.core.data.UnlockEncryptedValueManager;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.dialogs.DialogStackScreenFlow;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.misc.SnackbarData;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.edittext.EditTextHighlightNotifier;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spunlock.SpUnlockManager;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiViewUnlock;
import com.cyvatro.android.spunlock.api.wrapper.SpUnlockJniApiViewUnlockCallbackWrapper;
import com.cyvatro.android.sync.SyncManager;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Unit;

@Singleton
public class UnlockController implements UnlockEventListener {

    /**
     * Stages of one unlock: `LOADING` while the manager starts, `UNLOCK_STARTED` while master
     * password or stored credentials are expected, the two TFA stages while a code is expected,
     * and `UNLOCK_CLOSED` once unlocked; `unlockCommit` picks its action from this value.
     */
    public enum WaitingFor {
        LOADING,
        UNLOCK_STARTED,
        TFA_CODE,
        TFA_BYPASS_CODE,
        UNLOCK_CLOSED
    }

    /**
     * These four helpers are shared with the unlock UI; blocking dialogs from
     * `asyncTaskBlockingHelper` go onto `dialogScreenFlow`, which is also handed to
     * `SpUnlockManager`.
     */
    public final DialogStackScreenFlow dialogScreenFlow = new DialogStackScreenFlow();
    public final PublishRelay<SnackbarData> snackbars = PublishRelay.create();
    public final AsyncTaskBlockingHelper asyncTaskBlockingHelper = new AsyncTaskBlockingHelper(dialogScreenFlow);
    public final EditTextHighlightNotifier editTextHighlightNotifier = new EditTextHighlightNotifier();

    @Inject
    public Application context;
    @Inject
    public DefaultPref defaultPref;
    @Inject
    public SpAppManager spAppManager;
    @Inject
    public SpcManager spcManager;
    @Inject
    public SettingsPref settingsPref;
    @Inject
    public SyncManager syncManager;

    /**
     * Null until `initSpUnlockManager` runs and set back to null by `destroy`; `unlockView`
     * follows the same lifetime.
     */
    public SpUnlockManager spUnlockManager = null;
    public SpUnlockJniApiViewUnlock unlockView = null;

    /**
     * True only after `onUnlockMasterPassword`; `unlocked` refreshes the last-unlock timestamp
     * only in that case, so stored-credential unlocks do not reset the periodic master password
     * check.
     */
    public boolean flagUserEnteredMasterPassword = false;

    public XString masterPassword;
    public String tfaCode;
    public XString tfaKey;

    /**
     * Null means no unlock has been started since construction or the last `destroy`; `checkStart`
     * uses that to start exactly once.
     */
    public WaitingFor waitingFor = null;

    /**
     * Wrong PIN or pattern entries of this unlock, counted here because the unlock screen builds a
     * new fragment each time it starts.
     */
    public int invalidAttemptCounter;

    /**
     * Starts at `INIT` and replays the latest screen, so a screen that subscribes late still gets
     * the current state.
     */
    public final BehaviorRelay<UnlockScreen> unlockScreen = BehaviorRelay.createDefault(UnlockScreen.INIT);
    public final ProtectionHelper protectionHelper;


    @Inject
    public UnlockController(
            SpAppManager spAppManager
    ) {
        SpLog.log("Unlock Activity constructor called");
        protectionHelper = new ProtectionHelper(spAppManager);

        // Uses the constructor parameter because the injected `spAppManager` field is only
        // assigned after construction.
        spAppManager.lockProtectedActivitiesEvents()
                .subscribe((unit) -> destroy());
    }

    public Observable<UnlockScreen> getUnlockScreenObservable() {
        // Every subscription calls `checkStart`, but only the one that finds `waitingFor` null
        // starts an unlock.
        return unlockScreen.hide()
                .doOnSubscribe((disposable) -> checkStart());
    }

    public final void initSpUnlockManager() {
        SpLog.log("UnlockActivity.initSpUnlockManager start");

        spUnlockManager = new SpUnlockManager(spAppManager, spcManager, new SPDBManager(), dialogScreenFlow);
        // The same callback object is set as the manager's notification target and, wrapped, as
        // the view callback, so both channels report back to this controller.
        SpUnlockCallback callback = new SpUnlockCallback(context, this, spUnlockManager,editTextHighlightNotifier);
        spUnlockManager.setUnlockNotification(callback);

        try {
            unlockView = spUnlockManager.registerDefaultUnlockView(new SpUnlockJniApiViewUnlockCallbackWrapper(callback));

        } catch (SpUnlockException e) {
            // A failed registration is rethrown unchecked, which aborts `unlockStart` before any
            // unlock thread is launched.
            throw new SpUnexpectedStateException("Could not register unlock view", e);
        }

        SpLog.log("UnlockActivity.initSpUnlockManager finished");
    }

    public final void destroy() {
        SpLog.log("UnlockController destroy");

        // The check lets `destroy` run repeatedly, for example on several lock events, without
        // touching a manager that is already gone.
        if (spUnlockManager != null) {
            spUnlockManager.destroy();
            spUnlockManager = null;
            unlockView = null;
        }

        waitingFor = null;
        unlockScreen.accept(UnlockScreen.INIT);
    }

    /**
     * Synchronized so that two subscribers arriving together cannot both see null and start two
     * unlocks.
     */
    public final synchronized void checkStart() {
        if (waitingFor == null) {
            waitingFor = WaitingFor.LOADING;
            unlockStart();
        }
    }

    public final void unlockStart() {
        // Runs on the caller's thread before the background work, so `spUnlockManager` is set
        // before `unlock()` reads it on the IO thread.
        initSpUnlockManager();

        asyncTaskBlockingHelper.singleWithBlockingDialog(
                Single.fromCallable(() -> {
                    try {
                        SpLog.log("unlockStart thread begin");
                        spUnlockManager.unlock();
                        SpLog.log("unlockStart thread end");
                    } catch (SpUnlockException e) {
                        throw new SpUnexpectedStateException("Could not start unlock operation", e);
                    }

                    return Unit.INSTANCE;

                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

        ).subscribe(arg -> {
            SpLog.log("unlockStart thread finishing");
            unlockOpen();
            SpLog.log("unlockStart thread finished");
        });
    }

    /**
     * Used when no protection screen applies: the stored master password and TFA key are committed
     * directly, with `flagUserEnteredMasterPassword` cleared.
     */
    public final void handleNoProtection() {
        UnlockEncryptedValueManager unlockEncryptedValueManager = spAppManager.getUnlockEncryptedValueManager();
        String masterPassword = unlockEncryptedValueManager.getMasterPassword();
        String tfaKey = unlockEncryptedValueManager.getTfaKey();
        onUnlockStoredCredentials(new XString(masterPassword), new XString(tfaKey));
    }

    public final void unlockOpen() {
        waitingFor = WaitingFor.UNLOCK_STARTED;
        // Reset here because the fragment that shows PIN or pattern entry does not keep its own
        // count.
        invalidAttemptCounter = 0;

        try {
            UnlockScreen screen = protectionHelper.getInitProtectionFragment();
            if (screen == null) {
                SpLog.logError("No Protection");
                handleNoProtection();

            } else {

                SpLog.logError("Protection: " + screen.getClass().getName());
                setUnlockScreen(screen);
            }

            // -1 marks a timestamp that was never set; seeding it with now makes the two-week
            // check count from the first unlock.
            if (settingsPref.getLastUnlockTimestamp() == -1) {
                settingsPref.setLastUnlockTimestamp(System.currentTimeMillis());
            }

            // 1209600000 ms is 14 × 24 × 3600 × 1000, or 14 days. If the last unlock was at time T
            // and now is T plus exactly 14 days, the `<=` holds, and a protection method other
            // than master password is overridden by the master password screen.
            if ((spAppManager.getProtectionMethod() != ProtectionMethod.MASTERPASSWORD)
                    && (settingsPref.getLastUnlockTimestamp() + 1209600000L) <= System.currentTimeMillis()) { //check MP once per 2 weeks
                onUnlockLimitExceed(context.getString(R.string.mp_time_to_time));
            }

        } catch (Exception e) {
            SpLog.logException(e);
        }
    }

    public final void unlockClose() {
        waitingFor = WaitingFor.UNLOCK_CLOSED;
    }

    public final void unlockCompleted() {
        SpLog.log("UnlockController.unlockCompleted");
        spAppManager.notifyOneTimeUnlockListener();

        unlockScreen.accept(UnlockScreen.UNLOCKED);
    }

    /**
     * Hands the credentials held by the unlock manager to `SpAppManager`. When TFA was just
     * enabled under a non-master-password protection method, it asks through a dialog whether to
     * keep that method, and falls back to master password if the answer is false.
     */
    public void unlocked() {
        SpLog.log("UnlockController.unlocked");

        if (flagUserEnteredMasterPassword) {
            settingsPref.setLastUnlockTimestamp(System.currentTimeMillis());
        }

        spAppManager.unlock(
                spUnlockManager.getSpUnlockCredentials().getUsername(),
                spUnlockManager.getSpUnlockCredentials().getSecureValuesMasterPassword(),
                spUnlockManager.getSpUnlockCredentials().getTfaKey(),
                spUnlockManager.getSpUnlockCredentials().getSecureValuesAesKey()
        );

        if (spUnlockManager.tfaJustEnabled && spAppManager.getProtectionMethod() != ProtectionMethod.MASTERPASSWORD) {
            // `blockingGet` blocks the calling thread until the dialog flow emits its answer.
            Boolean blockingGet = AltMethodDialogs.useAltMethodTfaWithStoreMpConfirmFlow(dialogScreenFlow, spAppManager.getProtectionMethod())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .blockingGet();

            if (!blockingGet) {
                spAppManager.setProtectionMethod(ProtectionMethod.MASTERPASSWORD);
            }

        }
    }

    public void skipTfaUi() {
        waitingFor = WaitingFor.TFA_CODE;
        // An empty code is committed as the TFA code without showing the TFA screen.
        onUnlockTfaCode("");
    }

    public void showTfaFragment() {
        requestTfaCode();
    }

    public final void requestTfaCode(){
        // Without a stored TFA key the user must type a code. With one, the view is confirmed on a
        // computation thread and the unlock state is checked right after.
        if (spUnlockManager.getSpUnlockCredentials().getTfaKey() == null) {
            waitingFor = WaitingFor.TFA_CODE;
            setUnlockScreen(UnlockScreen.TFA_CODE);
        } else {
            AsyncUtils.startOnComputation(new Action() {
                @Override
                public void run() {
                    unlockView.viewConfirm();
                    checkUnlocked();
                }
            });
        }
    }

    public void showTfaBypassFragment() {
        waitingFor = WaitingFor.TFA_BYPASS_CODE;

        setUnlockScreen(UnlockScreen.TFA_BYPASS_CODE);
    }

    @Override
    public void onUnlockMasterPassword(XString masterPassword) {
        flagUserEnteredMasterPassword = true;

        this.masterPassword = masterPassword;
        // Set to an object rather than left null because `unlockCommit` calls `toString()` on it.
        this.tfaKey = new XString(null);

        unlockCommit();
    }

    @Override
    public void onUnlockTfaCode(String tfaCode) {
        this.tfaCode = tfaCode;

        unlockCommit();
    }

    @Override
    public void onUnlockStoredCredentials(XString masterPassword, XString tfaKey) {
        flagUserEnteredMasterPassword = false;

        this.masterPassword = masterPassword;
        // A null key is replaced the same way, so `unlockCommit` can always call `toString()` on
        // `tfaKey`.
        this.tfaKey = tfaKey != null ? tfaKey : new XString(null);

        unlockCommit();
    }

    public final void checkUnlocked(){
        // Still locked means the last step did not finish the unlock; the flow waits for the next
        // callback instead.
        if (spAppManager.isLocked()) {
            return;
        }

        AsyncUtils.startOnMain(new Action() {
            @Override
            public void run() {
                // Closing first makes any later `unlockCommit` stop at the `UNLOCK_CLOSED` guard
                // before `UNLOCKED` is published.
                unlockClose();
                unlockCompleted();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public final void unlockCommit() {
        // Each guard only logs and returns, so a stray or duplicate credential callback has no
        // effect.
        if (!spAppManager.isLocked()) {

            SpLog.logException(new SpUnexpectedStateException("Nothing to commit - already unlocked"));
            return;
        }

        if (waitingFor == WaitingFor.UNLOCK_CLOSED) {

            SpLog.logException(new SpUnexpectedStateException("Nothing to commit - try to commit unlock that already closed"));
            return;
        }

        // Null is mapped to `LOADING` so that it falls into `default` instead of throwing in the
        // switch.
        switch (waitingFor == null ? WaitingFor.LOADING : waitingFor) {
            case UNLOCK_STARTED:
                asyncTaskBlockingHelper.doInBackground(() -> {

                    // Fields are read inside the background task, so the values used are the ones
                    // present when the task runs, not when it was queued.
                    String masterPasswordString = this.masterPassword.toString();
                    String tfaKeyString = this.tfaKey.toString();

                    unlockView.masterPasswordEntered(masterPasswordString, tfaKeyString);
                    checkUnlocked();
                    return Unit.INSTANCE;
                });
                break;
            case TFA_CODE:
            case TFA_BYPASS_CODE:
                asyncTaskBlockingHelper.doInBackground(() -> {
                    unlockView.tfaEntered(this.tfaCode);
                    checkUnlocked();
                    return Unit.INSTANCE;
                });
                break;
            // Reached only for null or `LOADING`, since `UNLOCK_CLOSED` has already returned. Null
            // starts the unlock through `checkStart`; `LOADING` calls `unlockStart` again, which
            // builds a new manager.
            default:
                SpLog.logException(new SpUnexpectedStateException("Nothing to commit - try to commit unlock that never started"));
                if (waitingFor == null) {
                    checkStart();
                } else {
                    unlockStart();
                }
                break;
        }
    }

    @Override
    public void onUnlockLimitExceed(String message) {
        // The snackbar is posted on the main thread, while the screen change below goes to the
        // relay on the calling thread.
        AsyncUtils.startOnMain(() -> {
            showSnackbar(new SnackbarData(message, null, null, null, null, true, SpDialogs.ToastStyle.ERROR));
        });
        setUnlockScreen(UnlockScreen.MASTER_PASSWORD);
    }

    @Override
    public void onUnlockWannaInputMasterPassword() {
        setUnlockScreen(UnlockScreen.MASTER_PASSWORD);
    }

    @Override
    public void onUnlockBypassRequired() {
        SpLog.logError("onUnlockBypassRequired");
        // Set before the bypass view is requested, so the next `onUnlockTfaCode` is routed to
        // `tfaEntered` by `unlockCommit`.
        waitingFor = WaitingFor.TFA_BYPASS_CODE;

        asyncTaskBlockingHelper.doInBackground(() -> {
            unlockView.viewBypassTfaCode();
            return Unit.INSTANCE;
        });
    }

    public WaitingFor getWaitingFor() {
        return waitingFor;
    }

    public final void setUnlockScreen(UnlockScreen screen) {
        unlockScreen.accept(screen);
    }

    public void showSnackbar(SnackbarData snackbarData) {
        snackbars.accept(snackbarData);
    }
}
