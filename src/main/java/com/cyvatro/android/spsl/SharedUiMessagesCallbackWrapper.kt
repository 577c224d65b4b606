/*
 * Receives the library's UI message callbacks and forwards each to a dedicated wrapped handler:
 * new-account info goes to the synchronize callback and conflicting-item descriptions go to the
 * accept callback.
 */
package com.cyvatro.android.spsl

import android.app.Application

import com.cyvatro.android.spsl.api.ifc.SpslException
import com.cyvatro.android.spsl.api.ifc.SpslJniApi

class SharedUiMessagesCallbackWrapper(application: Application) : SpslJniApi.SpslUiMessageCallback {

    /**
     * Both handlers are built once per wrapper from the application, so every callback reuses
     * them.
     */
    private val synchronizeCallback = SharedSynchronizeCallbackWrapper(SharedSynchronizeCallback(application))
    private val acceptCallback = SharedItemAcceptCallbackWrapper(SharedItemAcceptCallback(application))

    @Throws(SpslException::class)
    override fun onGetNewAccountInfo(oldAccountID: Long, newAccountID: Long): String {
        return synchronizeCallback.onGetNewAccountInfo(oldAccountID, newAccountID)
    }

    @Throws(SpslException::class)
    override fun onGetConflictingItemDescription(localName: String?, localUsername: String?, remoteName: String?, remoteUsername: String?): String {
        return acceptCallback.onGetConflictingItemDescription(
            localName, localUsername, remoteName, remoteUsername)
    }

}
