/*
 * Wraps an SpcSyncCallback so that each callback invocation is logged under its own "SPC SpcSyncCB
 * " logger before it is forwarded to wrp. Results are logged afterward, and any Throwable is
 * logged and rethrown unchanged. The methods are not synchronized and perform no status check;
 * they only add logging around the delegate.
 */
package com.cyvatro.android.spc.api.wrapper;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.SpcSyncCallback;

/**
 * Agent SyncCallback wrapper
 */
public class SpcSyncCallbackWrapper implements SpcSyncCallback {

    public final SpcSyncCallback wrp;

    public final JniLogger jniLogger;

    public SpcSyncCallbackWrapper(SpcSyncCallback wrp) {
        this.wrp = wrp;
        // Each wrapper builds its own logger with this fixed prefix, so callback entries are kept
        // apart from those of SpcJniApiWrapper, whose logger is supplied by its creator.
        jniLogger = new JniLogger("SPC SpcSyncCB ");
    }

    @Override
    public long getDbVer() throws SpcException {
        jniLogger.logCall("getDbVer");
        try {
            long ver = wrp.getDbVer();
            jniLogger.logCallResult(ver);
            return ver;
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public long mergeDb(String source, String destination) throws SpcException {
        jniLogger.logCall("mergeDb(String, String)", source, destination);
        try {
            // source and destination are logged in full, and the long from the delegate is logged
            // and returned unchanged.
            long ver  = wrp.mergeDb(source, destination);
            jniLogger.logCallResult(ver);
            return ver;
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public AcquireDbCont acquireDb() throws SpcException {
        jniLogger.logCall("acquireDb");
        try {
            AcquireDbCont acquireDbCont = wrp.acquireDb();
            jniLogger.logCallResult(acquireDbCont);
            return acquireDbCont;
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public void releaseDb(int opErrorCode, String newDb) throws SpcException  {
        // opErrorCode and newDb are logged before forwarding. Nothing is returned, so only an
        // empty result entry follows.
        jniLogger.logCall("releaseDb(int,String)", opErrorCode, newDb);
        try {
            wrp.releaseDb(opErrorCode, newDb);
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            // logs exception
            jniLogger.logCallException(ex);
            throw ex;
        }
    }
}
