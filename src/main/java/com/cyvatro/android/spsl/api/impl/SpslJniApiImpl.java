/*
 * Binds every SpslJniApi method to a native implementation with no Java body. Each call therefore
 * throws UnsatisfiedLinkError unless a loaded native library provides the matching JNI symbol.
 * Errors reach Java callers as the declared SpslException, and enumeration results arrive through
 * the callback objects passed in rather than as return values.
 */
package com.cyvatro.android.spsl.api.impl;

import com.cyvatro.android.core.jni.JniLoggingCallback;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;

public class SpslJniApiImpl implements SpslJniApi{

	/**
	 * Receives the logging callback and the handle callback that the native side can invoke
	 * afterwards.
	 */
	public native void initialize(JniLoggingCallback loggingCallback, SpslSpdbGetHandleCallback spdbGetHandleCallback) throws SpslException;

	public native void spslFinalize() throws SpslException;

	public native GetLastStatusCont getLastStatus() throws SpslException;

	public native void registerUiMessageCallback(SpslUiMessageCallback uiMessageCallback) throws SpslException;

	public native void unregisterUiMessageCallback() throws SpslException;

	/**
	 * Takes a batch of item ids in one call; sharedItemReject below has the same shape.
	 */
	public native void sharedItemAccept(String[] sharedItemIds) throws SpslException;

	public native void sharedItemReject(String[] sharedItemIds) throws SpslException;

	public native void unlockSharedUser() throws SpslException;

	/**
	 * Native code drives callback.onSharedItem for each item, so any SpslException thrown by the
	 * handler arises during this call.
	 */
	public native String enumerateSharedItems(SpslEnumerateItemsCallback callback, String type, String initialTs) throws SpslException;

	public native String enumerateWebSharedItems(SpslEnumerateWebItemsCallback callback, String type,
												 String initialTs) throws SpslException;

	public native void enumerateSharedUsers(SpslEnumerateUsersCallback callback, String sharedItemId) throws SpslException;

	public native String getSharedItemIdByLogin(long dwIdLogin) throws SpslException;

	/**
	 * The result pairs an account id with a login id, built with account first.
	 */
	public native GetLoginIdBySharedItemResponse getLoginIdBySharedItem(String sharedItemId) throws SpslException;

	public native void synchronize() throws SpslException;

	public native void removeSharedData(long dwIdHandle) throws SpslException;
}
