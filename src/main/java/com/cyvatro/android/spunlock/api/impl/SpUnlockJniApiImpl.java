/*
 * Wraps the native unlock library behind the SpUnlockJniApi interface. Every method, native or
 * Java, is synchronized on the instance, so no two calls into the library, and no read or write of
 * the handle through the accessors, run at the same time on one object. The stored handle is set
 * only through setUlHandle. getUlHandle returns it and treats zero as "not set". Callbacks passed
 * to initialize and to the register methods are handed straight to native code. The register
 * methods return long values, and unregisterViewHandlers takes a long handle.
 */
package com.cyvatro.android.spunlock.api.impl;

import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockException;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApi;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiInitCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewConnectSpcCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewPasswordChangeCallback;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewUnlockCallback;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiView;

public class SpUnlockJniApiImpl implements SpUnlockJniApi {

    /**
     * Zero means no handle has been stored yet. The field is public, but the accessors read and
     * write it under the instance lock.
     */
    public long ulHandle;

    @Override
    public synchronized long getUlHandle() {
        // A zero handle is only logged, not rejected, so callers still receive 0 and must check it
        // themselves.
        if(ulHandle==0) {
            SpLog.logError("SpUnlockJniApiImpl ulHandle is 0");
        }

        return ulHandle;
    }
    @Override
    public synchronized void setUlHandle(long ulHandle) {
        this.ulHandle = ulHandle;
    }

    @Override
    public synchronized native void cloudPasswordMismatch(String password) throws SpUnlockException;
    @Override
    public synchronized native GetLastStatusCont getLastStatus() throws SpUnlockException;
    /**
     * The callback is an SpUnlockJniApiInitCallback, such as SpUnlockJniApiInitCallbackImpl.
     * Native code gets the object itself, and this call holds the instance lock for as long as it
     * runs.
     */
    @Override
    public synchronized native long initialize(SpUnlockJniApiInitCallback callback) throws SpUnlockException;
    @Override
    public synchronized native void passwordChange() throws SpUnlockException;
    @Override
    public synchronized native long registerConnectSpcViewHandlers(SpUnlockJniApiViewConnectSpcCallback callback) throws SpUnlockException;
    @Override
    public synchronized native long registerPasswordChangeViewHandlers(SpUnlockJniApiViewPasswordChangeCallback callback) throws SpUnlockException;
    @Override
    public synchronized native long registerUnlockViewHandlers(SpUnlockJniApiViewUnlockCallback callback) throws SpUnlockException;
    @Override
    public synchronized native void spUnlockFinalize() throws SpUnlockException;
    @Override
    public synchronized native void unlock() throws SpUnlockException;
    @Override
    public synchronized native void unregisterViewHandlers(long handle) throws SpUnlockException;
    @Override
    public synchronized native void updateCommunicationStatus(boolean on) throws SpUnlockException;
    @Override
    public synchronized native void updateTfaStatus(boolean enabled) throws SpUnlockException;
    @Override
    public synchronized native void viewCancel(SpUnlockJniApiView params) throws SpUnlockException;
    @Override
    public synchronized native void viewConfirm(SpUnlockJniApiView params) throws SpUnlockException;
    @Override
    public synchronized native void viewUnlockBypassTfa(SpUnlockJniApiView params) throws SpUnlockException;
}
