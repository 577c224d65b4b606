/*
 * Stands in for the native sharing library (spsl-wrapper) behind
 * com.cyvatro.android.spsl.api.impl.SpslJniApiImpl, which this build cannot have.
 * A client with no reachable server and no shared items: start-up, unlocking the shared user,
 * enumerations (which find nothing) and removing shared data from a database succeed;
 * synchronize fails with the connection error the Java side swallows; calls about a particular
 * shared item fail as an invalid parameter, since no item exists.
 */
package com.cyvatro.stubs.shadows;

import com.cyvatro.android.core.jni.JniLoggingCallback;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;
import com.cyvatro.android.spsl.api.impl.SpslJniApiImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SpslJniApiImpl.class, isInAndroidSdk = false)
public class ShadowSpslJniApiImpl {

    private static SpslException unknownSharedItem() {
        return new SpslException(3, "Unknown shared item");
    }

    @Implementation
    protected void initialize(JniLoggingCallback loggingCallback, SpslJniApi.SpslSpdbGetHandleCallback spdbGetHandleCallback) throws SpslException {
    }

    @Implementation
    protected void spslFinalize() throws SpslException {
    }

    @Implementation
    protected SpslJniApi.GetLastStatusCont getLastStatus() throws SpslException {
        return new SpslJniApi.GetLastStatusCont(0, "");
    }

    @Implementation
    protected void registerUiMessageCallback(SpslJniApi.SpslUiMessageCallback uiMessageCallback) throws SpslException {
    }

    @Implementation
    protected void unregisterUiMessageCallback() throws SpslException {
    }

    @Implementation
    protected void unlockSharedUser() throws SpslException {
    }

    /**
     * SpslApi passes the timestamp where the declaration names the type; with nothing shared, the
     * enumeration ends where it started.
     */
    @Implementation
    protected String enumerateSharedItems(SpslJniApi.SpslEnumerateItemsCallback callback, String ts, String user) throws SpslException {
        return ts;
    }

    @Implementation
    protected String enumerateWebSharedItems(SpslJniApi.SpslEnumerateWebItemsCallback callback, String ts, String user) throws SpslException {
        return ts;
    }

    @Implementation
    protected void enumerateSharedUsers(SpslJniApi.SpslEnumerateUsersCallback callback, String sharedItemId) throws SpslException {
    }

    @Implementation
    protected String getSharedItemIdByLogin(long dwIdLogin) throws SpslException {
        throw unknownSharedItem();
    }

    @Implementation
    protected SpslJniApi.GetLoginIdBySharedItemResponse getLoginIdBySharedItem(String sharedItemId) throws SpslException {
        throw unknownSharedItem();
    }

    @Implementation
    protected void sharedItemAccept(String[] sharedItemIds) throws SpslException {
        throw unknownSharedItem();
    }

    @Implementation
    protected void sharedItemReject(String[] sharedItemIds) throws SpslException {
        throw unknownSharedItem();
    }

    @Implementation
    protected void synchronize() throws SpslException {
        throw new SpslException(6, "Connection failed");
    }

    /** No database holds shared data; only a missing handle is refused. */
    @Implementation
    protected void removeSharedData(long dwIdHandle) throws SpslException {
        if (dwIdHandle == 0) {
            throw new SpslException(3, "Invalid database handle");
        }
    }
}
