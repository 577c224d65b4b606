/*
 * Stands in for the native unlock library (unlocklib-wrapper) behind
 * com.cyvatro.android.spunlock.api.impl.SpUnlockJniApiImpl and the natives its views
 * (SpUnlockJniApiViewUnlock, ...PasswordChange, ...ConnectSpc) call, which this build cannot have.
 * One shadow instance is one unlock session. It drives the flows through the registered view
 * callbacks and does all checking through the session's init callback, as the library does:
 * - unlock: unlock() opens the view and returns; viewConfirm reads the master password from the
 *   view, authorizes it against the secure values (authorizeSpc), asks for a TFA code when the
 *   local database or the cloud (getCloudTfaEnabled; without a connection the database alone) has
 *   TFA on and gets the key for it (getTfaKey; a bypass code is requested with requestBypassCode),
 *   gives the database the key when only the cloud had TFA on (changeDatabasePassword), checks the
 *   password on the database (unlockDatabase; when the database refuses the password the secure
 *   values took, it asks for the database's own password, getCorrectDatabaseUnlockPassword, and
 *   changes it), and reports success with initCallback.unlock() synchronously, before viewConfirm
 *   returns;
 * - password change: verifies the old password on the database, re-keys the secure values and the
 *   cloud token (changeSpcPassword), then the database, and notifies the change;
 * - cloud reconnect (the cloud password was changed elsewhere): authorizes the entered password
 *   against the cloud (authorizeCloud), then re-keys the secure values (changeSpcPassword) and the
 *   database (changeDatabasePassword) from the old password to the entered one.
 * Errors go to the view's error callbacks, never out of the natives; the natives throw only when
 * the Java side misuses the protocol (no view registered, unknown view handle).
 */
package com.cyvatro.stubs.shadows;

import android.text.TextUtils;

import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.core.creds.SpCredentials;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApi;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiInitCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewConnectSpcCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewPasswordChangeCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewUnlockCallback;
import com.cyvatro.android.spunlock.api.impl.SpUnlockJniApiImpl;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = SpUnlockJniApiImpl.class, isInAndroidSdk = false)
public class ShadowSpUnlockJniApiImpl {

    /** Session and view handles, unique across sessions and never 0. */
    private static final AtomicLong nextHandle = new AtomicLong(1);

    @Resetter
    public static void reset() {
        nextHandle.set(1);
    }

    private enum Kind { UNLOCK, PASSWORD_CHANGE, CONNECT_SPC }

    private enum State { IDLE, WAIT_PASSWORD, WAIT_TFA, PASSWORD_CHANGE, CONNECT_SPC, DONE }

    /** What the user was asked for when an error came back. */
    private enum Step { PASSWORD, TFA_CODE, BYPASS_CODE }

    private static final class RegisteredView {
        final Kind kind;
        final SpUnlockJniApiViewCallback callback;

        RegisteredView(Kind kind, SpUnlockJniApiViewCallback callback) {
            this.kind = kind;
            this.callback = callback;
        }
    }

    private SpUnlockJniApiInitCallback initCallback;
    private final Map<Long, RegisteredView> views = new LinkedHashMap<>();
    private State state = State.IDLE;
    /** The master password authorizeSpc accepted, kept for the TFA step. */
    private String acceptedMasterPassword;
    /** The cloud has TFA on and the database not yet: it takes the key at this unlock. */
    private boolean enableTfa;
    /** The cloud master password the credentials held when the reconnect started. */
    private String mismatchPassword;
    private boolean bypassRequested;
    /** True while this session holds the database open through unlockDatabase/verifyDatabasePassword. */
    private boolean databaseOpen;
    private String lastError = "";

    // Session

    @Implementation
    protected long initialize(SpUnlockJniApiInitCallback callback) throws SpUnlockException {
        if (callback == null) {
            throw new SpUnlockException(4, "initialize: init callback is null");
        }
        initCallback = callback;
        state = State.IDLE;
        lastError = "";
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected void spUnlockFinalize() throws SpUnlockException {
        releaseDatabase();
        views.clear();
        state = State.IDLE;
        initCallback = null;
    }

    @Implementation
    protected SpUnlockJniApi.GetLastStatusCont getLastStatus() throws SpUnlockException {
        return new SpUnlockJniApi.GetLastStatusCont(lastError);
    }

    @Implementation
    protected long registerUnlockViewHandlers(SpUnlockJniApiViewUnlockCallback callback) throws SpUnlockException {
        return register(Kind.UNLOCK, callback);
    }

    @Implementation
    protected long registerPasswordChangeViewHandlers(SpUnlockJniApiViewPasswordChangeCallback callback) throws SpUnlockException {
        return register(Kind.PASSWORD_CHANGE, callback);
    }

    @Implementation
    protected long registerConnectSpcViewHandlers(SpUnlockJniApiViewConnectSpcCallback callback) throws SpUnlockException {
        return register(Kind.CONNECT_SPC, callback);
    }

    @Implementation
    protected void unregisterViewHandlers(long handle) throws SpUnlockException {
        if (views.remove(handle) == null) {
            throw new SpUnlockException(4, "unregisterViewHandlers: unknown view handle " + handle);
        }
    }

    /** Status changes are passed on to every registered view. */
    @Implementation
    protected void updateCommunicationStatus(boolean on) throws SpUnlockException {
        for (RegisteredView view : new ArrayList<>(views.values())) {
            view.callback.communicationStatusChanged(on ? 1 : 0);
        }
    }

    @Implementation
    protected void updateTfaStatus(boolean enabled) throws SpUnlockException {
        for (RegisteredView view : new ArrayList<>(views.values())) {
            view.callback.tfaStatusChanged(enabled ? 1 : 0);
        }
    }

    // Commands: each opens its view and returns; the view answers through viewConfirm/viewCancel

    @Implementation
    protected void unlock() throws SpUnlockException {
        final RegisteredView view = viewOf(Kind.UNLOCK);
        state = State.WAIT_PASSWORD;
        acceptedMasterPassword = null;
        view.callback.open();
    }

    @Implementation
    protected void passwordChange() throws SpUnlockException {
        final RegisteredView view = viewOf(Kind.PASSWORD_CHANGE);
        state = State.PASSWORD_CHANGE;
        view.callback.open();
    }

    @Implementation
    protected void cloudPasswordMismatch(String password) throws SpUnlockException {
        final RegisteredView view = viewOf(Kind.CONNECT_SPC);
        state = State.CONNECT_SPC;
        mismatchPassword = password;
        view.callback.open();
    }

    // View events

    @Implementation
    protected void viewConfirm(SpUnlockJniApiView params) throws SpUnlockException {
        final RegisteredView view = viewOf(params);
        switch (view.kind) {
            case UNLOCK:
                confirmUnlock((SpUnlockJniApiViewUnlockCallback) view.callback);
                break;
            case PASSWORD_CHANGE:
                confirmPasswordChange((SpUnlockJniApiViewPasswordChangeCallback) view.callback);
                break;
            case CONNECT_SPC:
                confirmConnectSpc((SpUnlockJniApiViewConnectSpcCallback) view.callback);
                break;
        }
    }

    @Implementation
    protected void viewCancel(SpUnlockJniApiView params) throws SpUnlockException {
        final RegisteredView view = viewOf(params);
        releaseDatabase();
        if (view.kind == Kind.UNLOCK) {
            // The unlock screen stays; the next confirm starts again with the master password.
            if (state == State.WAIT_TFA) {
                state = State.WAIT_PASSWORD;
            }
        } else {
            state = State.DONE;
        }
        view.callback.close();
    }

    @Implementation
    protected void viewUnlockBypassTfa(SpUnlockJniApiView params) throws SpUnlockException {
        final RegisteredView view = viewOf(params);
        if (view.kind != Kind.UNLOCK || state != State.WAIT_TFA) {
            lastError = "viewUnlockBypassTfa: no TFA code is awaited";
            return;
        }
        try {
            initCallback.requestBypassCode();
        } catch (Exception e) {
            report(view.kind, view.callback, Step.BYPASS_CODE, e);
            return;
        }
        bypassRequested = true;
        view.callback.bypassCodeRequired();
    }

    // Unlock flow

    private void confirmUnlock(SpUnlockJniApiViewUnlockCallback view) {
        switch (state) {
            case WAIT_PASSWORD: {
                final String masterPassword = view.getMasterPassword();
                if (TextUtils.isEmpty(masterPassword)) {
                    report(Kind.UNLOCK, view, Step.PASSWORD, new SpUnlockException(9, "master password is empty"));
                    return;
                }
                final boolean localTfa;
                final boolean cloudTfa;
                try {
                    initCallback.authorizeSpc(masterPassword);
                    localTfa = initCallback.getLocalTfaEnabled(false);
                    cloudTfa = cloudTfaEnabled(localTfa);
                } catch (Exception e) {
                    report(Kind.UNLOCK, view, Step.PASSWORD, e);
                    return;
                }
                acceptedMasterPassword = masterPassword;
                enableTfa = cloudTfa && !localTfa;
                if (localTfa || cloudTfa) {
                    state = State.WAIT_TFA;
                    bypassRequested = false;
                    view.displayTfaRequest();
                    return;
                }
                openAndFinish(view, null);
                break;
            }
            case WAIT_TFA: {
                final String code = view.getTfaCode();
                final String tfaKey;
                try {
                    tfaKey = initCallback.getTfaKey(code == null ? "" : code);
                } catch (Exception e) {
                    report(Kind.UNLOCK, view, bypassRequested ? Step.BYPASS_CODE : Step.TFA_CODE, e);
                    return;
                }
                openAndFinish(view, tfaKey);
                break;
            }
            default:
                lastError = "viewConfirm: no unlock is in progress (" + state + ")";
                break;
        }
    }

    /** The cloud's TFA state; without a connection the database's own state stands. */
    private boolean cloudTfaEnabled(boolean localTfa) throws SpUnlockException {
        try {
            return initCallback.getCloudTfaEnabled(false);
        } catch (SpUnlockException e) {
            if (e.getSpUnlockRet() != 10) {
                throw e;
            }
            return localTfa;
        }
    }

    /**
     * Checks the database password, the master password merged with the TFA key (when there is a
     * database yet), and reports the unlock. The session's own database handle is released before
     * the app opens its own.
     */
    private void openAndFinish(SpUnlockJniApiViewUnlockCallback view, String tfaKey) {
        final String databasePassword = SpCredentials.mergeSpdbPassword(acceptedMasterPassword, tfaKey);
        view.startWaitOperation();
        try {
            if (new File(SPDBManager.getPath()).exists()) {
                if (enableTfa) {
                    changeDatabasePassword(acceptedMasterPassword, databasePassword, true);
                    enableTfa = false;
                }
                try {
                    initCallback.unlockDatabase(databasePassword);
                } catch (SpUnlockException e) {
                    if (e.getSpUnlockRet() != 9) {
                        throw e;
                    }
                    // The secure values took the master password, the database did not: it still
                    // has an older one, which the user is asked for, and takes this one.
                    changeDatabasePassword(SpCredentials.mergeSpdbPassword(initCallback.getCorrectDatabaseUnlockPassword(), tfaKey),
                            databasePassword, tfaKey != null);
                    initCallback.unlockDatabase(databasePassword);
                }
                databaseOpen = true;
                releaseDatabase();
            }
            initCallback.unlock();
        } catch (Exception e) {
            releaseDatabase();
            view.stopWaitOperation();
            state = State.WAIT_PASSWORD;
            report(Kind.UNLOCK, view, Step.PASSWORD, e);
            return;
        }
        view.stopWaitOperation();
        state = State.DONE;
        view.close();
    }

    // Password change flow

    private void confirmPasswordChange(SpUnlockJniApiViewPasswordChangeCallback view) {
        if (state != State.PASSWORD_CHANGE) {
            lastError = "viewConfirm: no password change is in progress (" + state + ")";
            return;
        }
        final String oldMasterPassword = view.getOldMasterPassword();
        final String newMasterPassword = view.getNewMasterPassword();
        if (TextUtils.isEmpty(oldMasterPassword)) {
            // Stays in progress: the view asks again and confirms with the retyped password.
            report(Kind.PASSWORD_CHANGE, view, Step.PASSWORD, new SpUnlockException(9, "old master password is empty"));
            return;
        }
        view.startWaitOperation();
        final String oldDatabasePassword;
        final String newDatabasePassword;
        final boolean tfa;
        try {
            if (TextUtils.isEmpty(newMasterPassword)) {
                throw new SpUnlockException(4, "new master password is empty");
            }
            tfa = initCallback.getLocalTfaEnabled(false);
            final String tfaKey = tfa ? initCallback.getTfaKey("") : null;
            oldDatabasePassword = SpCredentials.mergeSpdbPassword(oldMasterPassword, tfaKey);
            newDatabasePassword = SpCredentials.mergeSpdbPassword(newMasterPassword, tfaKey);
        } catch (Exception e) {
            endPasswordChange(view, e);
            return;
        }
        try {
            initCallback.verifyDatabasePassword(oldDatabasePassword);
            databaseOpen = true;
        } catch (Exception e) {
            if (e instanceof SpUnlockException && ((SpUnlockException) e).getSpUnlockRet() == 9) {
                view.stopWaitOperation();
                report(Kind.PASSWORD_CHANGE, view, Step.PASSWORD, e);
                return;
            }
            endPasswordChange(view, e);
            return;
        }
        try {
            // Secure values and cloud token first, so a refusal there leaves the database as it was.
            initCallback.changeSpcPassword(oldMasterPassword, newMasterPassword);
            initCallback.changeDatabasePassword(oldDatabasePassword, newDatabasePassword, tfa);
            // changeDatabasePassword closes the database when it succeeds.
            databaseOpen = false;
        } catch (Exception e) {
            endPasswordChange(view, e);
            return;
        }
        initCallback.notifyMasterPasswordSuccessfullyChanged();
        view.stopWaitOperation();
        state = State.DONE;
        view.close();
    }

    private void endPasswordChange(SpUnlockJniApiViewPasswordChangeCallback view, Exception e) {
        releaseDatabase();
        view.stopWaitOperation();
        // Wrong passwords were handled by the caller; any other refusal ends the change.
        report(Kind.PASSWORD_CHANGE, view, Step.PASSWORD,
                e instanceof SpUnlockException && ((SpUnlockException) e).getSpUnlockRet() == 9
                        ? new SpUnlockException(2, e.getMessage(), e) : e);
        state = State.DONE;
        view.close();
    }

    // Cloud reconnect flow

    private void confirmConnectSpc(SpUnlockJniApiViewConnectSpcCallback view) {
        if (state != State.CONNECT_SPC) {
            lastError = "viewConfirm: no reconnect is in progress (" + state + ")";
            return;
        }
        view.startWaitOperation();
        final String masterPassword = view.getMasterPassword();
        try {
            initCallback.authorizeCloud(masterPassword);
        } catch (Exception e) {
            view.stopWaitOperation();
            report(Kind.CONNECT_SPC, view, Step.PASSWORD, e);
            if (!(e instanceof SpUnlockException && ((SpUnlockException) e).getSpUnlockRet() == 9)) {
                state = State.DONE;
                view.close();
            }
            return;
        }
        if (!TextUtils.equals(masterPassword, mismatchPassword)) {
            // The secure values and the database move from the old password to the cloud's.
            try {
                final String tfaKey = initCallback.getLocalTfaEnabled(false) ? initCallback.getTfaKey("") : null;
                final String oldDatabasePassword = SpCredentials.mergeSpdbPassword(mismatchPassword, tfaKey);
                initCallback.verifyDatabasePassword(oldDatabasePassword);
                databaseOpen = true;
                initCallback.changeSpcPassword(mismatchPassword, masterPassword);
                initCallback.changeDatabasePassword(oldDatabasePassword, SpCredentials.mergeSpdbPassword(masterPassword, tfaKey), tfaKey != null);
                databaseOpen = false;
            } catch (Exception e) {
                releaseDatabase();
                report(Kind.CONNECT_SPC, view, Step.PASSWORD, new SpUnlockException(2, e.getMessage(), e));
            }
        }
        view.stopWaitOperation();
        state = State.DONE;
        view.close();
    }

    // Helpers

    /** Opens the database with the old password and changes it (changeDatabasePassword closes it). */
    private void changeDatabasePassword(String oldDatabasePassword, String newDatabasePassword, boolean tfa) throws SpUnlockException {
        initCallback.verifyDatabasePassword(oldDatabasePassword);
        databaseOpen = true;
        initCallback.changeDatabasePassword(oldDatabasePassword, newDatabasePassword, tfa);
        databaseOpen = false;
    }

    private long register(Kind kind, SpUnlockJniApiViewCallback callback) throws SpUnlockException {
        if (callback == null) {
            throw new SpUnlockException(4, "register view: callback is null");
        }
        final long handle = nextHandle.getAndIncrement();
        views.put(handle, new RegisteredView(kind, callback));
        return handle;
    }

    /** The view of that kind registered last; a command needs one, and a session to run in. */
    private RegisteredView viewOf(Kind kind) throws SpUnlockException {
        if (initCallback == null) {
            throw new SpUnlockException(4, "unlock session is not initialized");
        }
        RegisteredView found = null;
        for (RegisteredView view : views.values()) {
            if (view.kind == kind) {
                found = view;
            }
        }
        if (found == null) {
            throw new SpUnlockException(4, "no " + kind + " view is registered");
        }
        return found;
    }

    private RegisteredView viewOf(SpUnlockJniApiView params) throws SpUnlockException {
        final RegisteredView view = params == null ? null : views.get(params.getViewHandle());
        if (view == null || initCallback == null) {
            throw new SpUnlockException(4, "unknown view " + params);
        }
        return view;
    }

    private void releaseDatabase() {
        if (databaseOpen) {
            databaseOpen = false;
            initCallback.lockDatabase();
        }
    }

    /**
     * Reports a failure to the view's error callback for its code; anything that is not an
     * SpUnlockException counts as a general failure.
     */
    private void report(Kind kind, SpUnlockJniApiViewCallback view, Step step, Exception e) {
        final int code = e instanceof SpUnlockException ? ((SpUnlockException) e).getSpUnlockRet() : 2;
        lastError = String.valueOf(e.getMessage());
        switch (code) {
            case 9:
                if (step == Step.TFA_CODE) {
                    view.errorInvalidCode();
                } else if (step == Step.BYPASS_CODE) {
                    view.errorInvalidPin();
                } else {
                    view.errorInvalidMasterPassword();
                }
                break;
            case 7:
                if (step == Step.BYPASS_CODE) {
                    view.errorInvalidPin();
                } else {
                    view.errorInvalidCode();
                }
                break;
            case 11:
                view.errorTfaCodeLimitExceed();
                break;
            case 8:
                view.errorBypassLimitExceed();
                break;
            case 5:
                view.errorAlreadySet();
                break;
            case 10:
                if (kind == Kind.UNLOCK) {
                    view.communicationStatusChanged(0);
                } else {
                    view.errorGeneral();
                }
                break;
            case 12:
                view.errorIncompatibleFile();
                break;
            default:
                view.errorGeneral();
                break;
        }
    }
}
