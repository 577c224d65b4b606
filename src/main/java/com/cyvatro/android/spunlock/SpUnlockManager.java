/*
 * Owns one native unlock session. The constructor creates the credentials, an init callback that
 * is handed this manager, and a wrapped JNI API, then initializes the native side and stores the
 * handle it returns. Views added through the register methods are tracked so destroy can
 * unregister them before finalizing the session. unlock and passwordChange record the pending
 * command before delegating. destroy nulls the API as its done marker, so a second destroy only
 * logs, while unlock, passwordChange or cloudPasswordMismatch after it throw NullPointerException.
 */
package com.cyvatro.android.spunlock;

import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.dialogs.DialogScreen;
import com.cyvatro.android.dialogs.rx.ScreenFlow;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApi;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiInitCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewConnectSpcCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewPasswordChangeCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewUnlockCallback;
import com.cyvatro.android.spunlock.api.impl.SpUnlockJniApiImpl;
import com.cyvatro.android.spunlock.api.impl.SpUnlockJniApiInitCallbackImpl;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiView;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiViewConnectSpc;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiViewPasswordChange;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiViewUnlock;
import com.cyvatro.android.spunlock.api.wrapper.SpUnlockJniApiInitCallbackWrapper;
import com.cyvatro.android.spunlock.api.wrapper.SpUnlockJniApiWrapper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SpUnlockManager {

    /**
     * A HashSet, so registering the same view twice keeps one entry; a view leaves it only when
     * its unregister succeeds in destroy.
     */
    public final Set<SpUnlockJniApiView> registeredViewSet = new HashSet<>();
    public final SpUnlockJniApiInitCallback initCallback;

    /**
     * Not final because destroy sets it to null, and destroy's early return checks for that null.
     */
    public SpUnlockJniApi spUnlockJniApi;
    public final SpUnlockCredentials spUnlockCredentials;
    public UnlockNotification unlockNotification;
    public PasswordChangedNotification passwordChangedNotification;
    /**
     * Set by unlock and passwordChange and never cleared here, so it keeps the last command
     * started.
     */
    public Command pendingCommand = null;
    public boolean tfaJustEnabled = false;

    public enum Command {UNLOCK, PASSWORD_CHANGE}

    public interface PasswordChangedNotification {
        void passwordChanged();
    }

    public interface UnlockNotification {
        void unlock();
    }

    public SpUnlockManager(SpAppManager spAppManager, SpcManager spcManager, SPDBManager spdbManager, ScreenFlow<DialogScreen> dialogManager) {
        SpLog.log("SpUnlockManager create " + this);
        spUnlockCredentials = new SpUnlockCredentials();
        // Credentials are created first because this manager is handed to the callback
        // implementation before the constructor finishes.
        initCallback = new SpUnlockJniApiInitCallbackWrapper(new SpUnlockJniApiInitCallbackImpl(dialogManager, spAppManager, this, spcManager, spdbManager));
        spUnlockJniApi = new SpUnlockJniApiWrapper(new SpUnlockJniApiImpl());
        // Must run after initCallback and spUnlockJniApi are assigned, since init uses both.
        init();
    }

    private void init() {
        try {
            // The native handle returned here is stored back into the API; a failure becomes an
            // unchecked SpUnexpectedStateException, so the constructor itself fails.
            final long ulHandle = spUnlockJniApi.initialize(initCallback);
            spUnlockJniApi.setUlHandle(ulHandle);
        } catch (SpUnlockException exception) {
            throw new SpUnexpectedStateException("Could not init SpUnlockManager", exception);
        }
    }

    public SpUnlockJniApi getSpUnlockJniApi() {
        return spUnlockJniApi;
    }

    public SpUnlockCredentials getSpUnlockCredentials() {
        return spUnlockCredentials;
    }

    public void setUnlockNotification(UnlockNotification unlockNotification) {
        this.unlockNotification = unlockNotification;
    }

    public UnlockNotification getUnlockNotification() {
        return unlockNotification;
    }

    public PasswordChangedNotification getPasswordChangedNotification() {
        return passwordChangedNotification;
    }

    public void setPasswordChangedNotification(PasswordChangedNotification passwordChangedNotification) {
        this.passwordChangedNotification = passwordChangedNotification;
    }

    public void destroy() {
        if (spUnlockJniApi == null) {
            SpLog.log("SpUnlockManager.destroy - already destroyed - finishing " + this);
            return;
        }
        SpLog.log("SpUnlockManager.destroy " + this);
        // An explicit iterator lets it.remove drop entries mid-loop without
        // ConcurrentModificationException. A view whose unregister throws is logged, stays in the
        // set, and the loop goes on.
        for (final Iterator<SpUnlockJniApiView> it = registeredViewSet.iterator(); it.hasNext();) {
            final SpUnlockJniApiView view = it.next();
            try {
                view.unregister();
                it.remove();
            } catch (SpUnlockException exception) {
                SpLog.logException(exception);
            }
        }
        try {
            // Runs after the views are unregistered; a failure is only logged, and the API is
            // still nulled below.
            spUnlockJniApi.spUnlockFinalize();
        } catch (SpUnlockException exception) {
            SpLog.logException(exception);
        }
        SpLog.log("SpUnlockManager.destroy finished " + this);
        spUnlockJniApi = null;
    }

    public void unlock() throws SpUnlockException {
        // The command is recorded before the call, so it stays set even if the native call throws.
        pendingCommand = Command.UNLOCK;
        spUnlockJniApi.unlock();
    }

    public void passwordChange() throws SpUnlockException {
        pendingCommand = Command.PASSWORD_CHANGE;
        spUnlockJniApi.passwordChange();
    }

    public void cloudPasswordMismatch() throws SpUnlockException {
        // Passes the current cloud master password from the shared credentials, which is null if
        // none was set.
        spUnlockJniApi.cloudPasswordMismatch(spUnlockCredentials.getCloudMasterPassword());
    }

    public SpUnlockJniApiViewUnlock registerDefaultUnlockView(SpUnlockJniApiViewUnlockCallback callback) throws SpUnlockException {
        final SpUnlockJniApiViewUnlock spUnlockJniApiView = new SpUnlockJniApiViewUnlock(this);
        registerUnlockView(spUnlockJniApiView, callback);
        return spUnlockJniApiView;
    }

    public void registerUnlockView(SpUnlockJniApiViewUnlock view, SpUnlockJniApiViewUnlockCallback callback) throws SpUnlockException {
        // register runs before add, so a view whose registration throws is never tracked or
        // unregistered by destroy.
        view.register(callback);
        registeredViewSet.add(view);
    }

    public SpUnlockJniApiViewConnectSpc registerDefaultConnectSpcView(final SpUnlockJniApiViewConnectSpcCallback spcCallback) throws SpUnlockException {
        final SpUnlockJniApiViewConnectSpc spUnlockJniApiViewConnectSpc = new SpUnlockJniApiViewConnectSpc(this);
        registerConnectSpcView(spUnlockJniApiViewConnectSpc, spcCallback);
        return spUnlockJniApiViewConnectSpc;
    }

    public void registerConnectSpcView(final SpUnlockJniApiViewConnectSpc view, final SpUnlockJniApiViewConnectSpcCallback callback) throws SpUnlockException {
        view.register(callback);
        registeredViewSet.add(view);
    }

    public void registerPasswordChangeView(SpUnlockJniApiViewPasswordChange view, SpUnlockJniApiViewPasswordChangeCallback callback) throws SpUnlockException {
        view.register(callback);
        registeredViewSet.add(view);
    }

    public Command getPendingCommand() {
        return pendingCommand;
    }
}
