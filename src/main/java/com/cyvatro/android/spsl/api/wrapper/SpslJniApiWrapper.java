/*
 * Adds call logging to another SpslJniApi. Each method logs its name and arguments through
 * jniLogger, forwards the call to the wrapped implementation in wrp, then logs either the returned
 * value or the thrown Throwable before rethrowing it unchanged. Ten of the fifteen methods are
 * synchronized on this wrapper instance, so those calls run one at a time.
 * registerUiMessageCallback, unregisterUiMessageCallback, enumerateWebSharedItems,
 * unlockSharedUser and removeSharedData take no lock and can overlap with them. The wrapper keeps
 * no state beyond its two final references.
 */
package com.cyvatro.android.spsl.api.wrapper;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.core.jni.JniLoggingCallback;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;

public class SpslJniApiWrapper implements SpslJniApi {

    /**
     * Every call is forwarded to this implementation, and its results and exceptions pass through
     * untouched.
     */
    public final SpslJniApi wrp;
    /**
     * Every method uses this for its call, result and exception records.
     */
    public final JniLogger jniLogger;

    public SpslJniApiWrapper(SpslJniApi wrp, JniLogger jniLogger) {
        this.jniLogger = jniLogger;
        this.wrp = wrp;
        // Logging here means a null jniLogger fails with NullPointerException during construction
        // rather than on the first API call.
        jniLogger.logMsg("SpslJniApiWrapper created");
    }

    /**
     * Synchronized on this wrapper, so it cannot interleave with the other synchronized calls such
     * as spslFinalize or synchronize. Both callbacks are logged and then passed on as given.
     */
    @Override
    public synchronized void initialize(JniLoggingCallback jniLoggingCallback, SpslSpdbGetHandleCallback callback) throws SpslException {
        jniLogger.logCall("initialize(SpslLoggingCallback)", jniLoggingCallback);
        try {
            wrp.initialize(jniLoggingCallback, callback);
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void spslFinalize() throws SpslException {
        jniLogger.logCall("spslFinalize()");
        try {
            wrp.spslFinalize();
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized GetLastStatusCont getLastStatus() throws SpslException {
        jniLogger.logCall("getLastStatus()");
        try {
            // The object from wrp is both logged and returned, so the caller gets the same
            // reference that was recorded.
            GetLastStatusCont result = wrp.getLastStatus();
            jniLogger.logCallResult(result);
            return result;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    /**
     * Not synchronized, so registering can run while a synchronized call such as synchronize holds
     * the wrapper's lock.
     */
    @Override
    public void registerUiMessageCallback(SpslUiMessageCallback spslUiMessageCallback) throws SpslException {
        jniLogger.logCall("registerUiMessageCallback(SpslUiMessageCallback)", spslUiMessageCallback);
        try {
            wrp.registerUiMessageCallback(spslUiMessageCallback);
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public void unregisterUiMessageCallback() throws SpslException {
        jniLogger.logCall("unregisterUiMessageCallback()");
        try {
            wrp.unregisterUiMessageCallback();
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    /**
     * The id array goes to wrp as the same reference. sharedItemReject below has the same shape
     * and the same lock.
     */
    @Override
    public synchronized void sharedItemAccept(String[] itemIds) throws SpslException {
        jniLogger.logCall("sharedItemAccept(String[])", itemIds);
        try {
            wrp.sharedItemAccept(itemIds);
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void sharedItemReject(String[] itemIds) throws SpslException {
        jniLogger.logCall("sharedItemReject(String[])", itemIds);
        try {
            wrp.sharedItemReject(itemIds);
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized String enumerateSharedItems(SpslEnumerateItemsCallback spslEnumerateItemsCallback, String itemFilter, String userEmailFilter) throws SpslException {
        // The callback and both filter strings are logged and forwarded unchanged, including
        // nulls.
        jniLogger.logCall("enumerateSharedItems(SpslEnumerateItemsCallBack,long,String)", spslEnumerateItemsCallback, itemFilter, userEmailFilter);
        try {
            String result = wrp.enumerateSharedItems(spslEnumerateItemsCallback, itemFilter, userEmailFilter);
            jniLogger.logCallResult(result);
            return result;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    /**
     * Unlike enumerateSharedItems, this takes no lock. Its result is logged as a concatenated
     * string, so a null result appears as "enumerateWebSharedItems: null" rather than as a null
     * value.
     */
    @Override
    public String enumerateWebSharedItems(SpslEnumerateWebItemsCallback spslEnumerateItemsCallback, String itemFilter, String userEmailFilter) throws SpslException {
        jniLogger.logCall("enumerateWebSharedItems(SpslEnumerateWebItemsCallback,String,String)", spslEnumerateItemsCallback, itemFilter, userEmailFilter);
        try {
            String result = wrp.enumerateWebSharedItems(spslEnumerateItemsCallback, itemFilter, userEmailFilter);
            jniLogger.logCallResult("enumerateWebSharedItems: " + result);
            return result;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void enumerateSharedUsers(SpslEnumerateUsersCallback spslEnumerateUsersCallback, String sharedItemId) throws SpslException {
        jniLogger.logCall("enumerateSharedUsers(SpslEnumerateUsersCallback,String)", spslEnumerateUsersCallback, sharedItemId);
        try {
            wrp.enumerateSharedUsers(spslEnumerateUsersCallback, sharedItemId);
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized void synchronize() throws SpslException {
        jniLogger.logCall("synchronize()");
        try {
            wrp.synchronize();
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized GetLoginIdBySharedItemResponse getLoginIdBySharedItem(String sharedItemId) throws SpslException {
        jniLogger.logCall("getLoginIdBySharedItem(String)", sharedItemId);
        try {
            GetLoginIdBySharedItemResponse result = wrp.getLoginIdBySharedItem(sharedItemId);
            jniLogger.logCallResult(result);
            return result;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public synchronized String getSharedItemIdByLogin(long loginId) throws SpslException {
        jniLogger.logCall("getSharedItemIdByLogin(long)", loginId);
        try {
            String result = wrp.getSharedItemIdByLogin(loginId);
            jniLogger.logCallResult(result);
            return result;
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public void unlockSharedUser() throws SpslException {
        jniLogger.logCall("unlockSharedUser()");
        try {
            wrp.unlockSharedUser();
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

    @Override
    public void removeSharedData(long loginId) throws SpslException {
        // loginId is forwarded to wrp but is not passed to logCall.
        jniLogger.logCall("removeSharedData()");
        try {
            wrp.removeSharedData(loginId);
            jniLogger.logCallResult();
        } catch (Throwable ex) {
            jniLogger.logCallException(ex);
            throw ex;
        }
    }

}
