/*
 * Base for a view tied to a native-side view handle. A subclass's register gets the handle from
 * the JNI API and stores the callback. viewConfirm, viewCancel and viewBypassTfaCode then pass
 * this view to the JNI API, but only while the handle is nonzero. unregister releases the handle
 * and sets it back to 0. Input methods such as tfaEntered first write values into the manager's
 * shared credentials object and then call viewConfirm, so the values are stored before the confirm
 * is sent.
 */
package com.cyvatro.android.spunlock.api.view;

import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spunlock.SpUnlockManager;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewCallback;

public abstract class SpUnlockJniApiView<T extends SpUnlockJniApiViewCallback> {
    public final SpUnlockManager spUnlockManager;
    public T viewCallback;
    /**
     * 0 means not registered: it is set by a subclass's register, cleared by unregister, and
     * checked before any command is sent.
     */
    public long viewHandle;
    /**
     * True only while one of the three command methods runs, even when nothing is sent because the
     * handle is 0; the finally blocks reset it when an exception is thrown too.
     */
    public boolean pendingCommand = false;

    public SpUnlockJniApiView(SpUnlockManager spUnlockManager) {
        this.spUnlockManager = spUnlockManager;
    }

    public SpUnlockManager getSpUnlockManager() {
        return spUnlockManager;
    }

    public long getViewHandle() {
        if (viewHandle == 0L) {
            //Only log
            SpLog.logError("Getting 0 viewHandle");
        }

        return viewHandle;
    }

    public abstract void register(T viewCallback) throws SpUnlockException;

    public void unregister() throws SpUnlockException {
        if (viewHandle != 0L) {
            SpLog.logError("Unregister viewHandle " + viewHandle);
            // If this native call throws, the handle is not cleared, so a later unregister tries
            // again.
            getSpUnlockManager().getSpUnlockJniApi().unregisterViewHandlers(viewHandle);

            //Release handle so it is really unregistered
            viewHandle = 0;
        }
    }

    public void viewConfirm() {
        pendingCommand = true;
        try {
            if (viewHandle != 0L) {
                SpLog.logError("viewConfirm viewHandle " + viewHandle);
                spUnlockManager.getSpUnlockJniApi().viewConfirm(this);
            }
        } catch (SpUnlockException e) {
            // Wraps the checked SpUnlockException in SpUnexpectedStateException, which is why
            // viewConfirm compiles without a throws clause.
            throw new SpUnexpectedStateException("Could not send viewConfirm for viewHandle " + viewHandle, e);
        } finally {
            pendingCommand = false;
        }
    }

    public void viewCancel() {
        pendingCommand = true;
        try {
            if (viewHandle != 0L) {
                SpLog.logError("viewCancel viewHandle " + viewHandle);
                spUnlockManager.getSpUnlockJniApi().viewCancel(this);
            }
        } catch (SpUnlockException e) {
            throw new SpUnexpectedStateException("Could not send viewCancel for viewHandle " + viewHandle, e);
        } finally {
            pendingCommand = false;
        }
    }

    public void viewBypassTfaCode() {
        pendingCommand = true;
        try {
            if (viewHandle != 0L) {
                SpLog.logError("viewUnlockBypassTfa viewHandle " + viewHandle);
                spUnlockManager.getSpUnlockJniApi().viewUnlockBypassTfa(this);
            }
        } catch (SpUnlockException e) {
            throw new SpUnexpectedStateException("Could not send viewBypassTfaCode for viewHandle " + viewHandle, e);
        } finally {
            pendingCommand = false;
        }
    }

    public void tfaEntered(String tfaCode) {
        // With a 0 handle the code is still stored, but viewConfirm sends nothing.
        spUnlockManager.getSpUnlockCredentials().setTfaCode(tfaCode);
        viewConfirm();
    }

    public boolean isPendingCommand() {
        return pendingCommand;
    }

    @Override public String toString() {
        return "SpUnlockJniApiView " + getClass().getName() +
                " vh: " + viewHandle;
    }
}
