/*
 * Operations of the native unlock session as SpUnlockManager uses them: initialize takes the init
 * callback and returns a handle that the manager passes straight to setUlHandle, and
 * spUnlockFinalize is called on destroy. The register methods take per-view callbacks and return
 * longs, and unregisterViewHandlers takes a long. unlock, passwordChange and the view events drive
 * the flows, and every method except the two handle accessors declares SpUnlockException.
 */
package com.cyvatro.android.spunlock.api.ifc;

import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiView;

public interface SpUnlockJniApi {

    GetLastStatusCont getLastStatus() throws SpUnlockException;

    void spUnlockFinalize() throws SpUnlockException;
    /**
     * Result of getLastStatus, holding only the error message.
     */
    static class GetLastStatusCont {
        public final String errorMessage;
        public GetLastStatusCont(String errorMessage) {
            this.errorMessage = errorMessage;
        }
        public String getErrorMessage() {
            return errorMessage;
        }
    }
    long initialize(SpUnlockJniApiInitCallback spUnlockJniApiInitCallback) throws SpUnlockException;

    void setUlHandle(long ulHandle);

    long getUlHandle();

    void updateTfaStatus(boolean tfaJustEnabled) throws SpUnlockException;

    /**
     * SpUnlockManager passes its credentials' cloud master password here, which may be null.
     */
    void cloudPasswordMismatch(String cloudMasterPassword) throws SpUnlockException;

    void updateCommunicationStatus(boolean netStatus) throws SpUnlockException;


    long registerUnlockViewHandlers(SpUnlockJniApiViewUnlockCallback callback) throws SpUnlockException;

    // Events raised by a registered view
    void viewConfirm(SpUnlockJniApiView caller) throws SpUnlockException;
    void viewCancel(SpUnlockJniApiView caller) throws SpUnlockException;
    void viewUnlockBypassTfa(SpUnlockJniApiView caller) throws SpUnlockException;

    /**
     * SpUnlockManager sets its pending command to UNLOCK before calling this.
     */
    void unlock() throws SpUnlockException;

    long registerConnectSpcViewHandlers(SpUnlockJniApiViewConnectSpcCallback callback) throws SpUnlockException;
    void passwordChange() throws SpUnlockException;

    long registerPasswordChangeViewHandlers(SpUnlockJniApiViewPasswordChangeCallback callback) throws SpUnlockException;
    void unregisterViewHandlers(long viewHandle) throws SpUnlockException;
}
