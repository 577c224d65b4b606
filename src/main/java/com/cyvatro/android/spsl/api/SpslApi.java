/*
 * Java facade over the native sharing library: each operation forwards to a SpslJniApiWrapper
 * around SpslJniApiImpl, which shares this class's logger. The constructor only builds that
 * wrapper; initialize hands native code the logger and the database handle callback. Enumeration
 * methods give native code a callback handler that fills a collection, then return that collection
 * once the native call has returned. The timestamped enumerations read an SpslTs and overwrite it
 * with the value native code returns.
 */
package com.cyvatro.android.spsl.api;

import com.cyvatro.android.core.jni.JniLogger;
import com.cyvatro.android.spsl.api.helpers.SpslTs;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;
import com.cyvatro.android.spsl.api.impl.EnumerateItemsCallbackHandler;
import com.cyvatro.android.spsl.api.impl.EnumerateUsersCallbackHandler;
import com.cyvatro.android.spsl.api.impl.EnumerateWebItemsCallbackHandler;
import com.cyvatro.android.spsl.api.impl.SpslJniApiImpl;
import com.cyvatro.android.spsl.api.wrapper.SpslJniApiWrapper;
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.spsl.model.SharedItemUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpslApi {
	/**
	 * One logger instance is used both by the wrapper and by native code through initialize, so
	 * all SPSL entries share the "SPSL" tag.
	 */
	public final JniLogger jniLogger = new JniLogger("SPSL");
	public final SpslJniApi.SpslSpdbGetHandleCallback spslSpdbGetHandleCallback;
	public final SpslJniApiWrapper spslApiJni;

	public SpslApi(final SpslJniApi.SpslSpdbGetHandleCallback spslSpdbGetHandleCallback) {
		this.spslSpdbGetHandleCallback = spslSpdbGetHandleCallback;
		spslApiJni = new SpslJniApiWrapper(new SpslJniApiImpl(), jniLogger);
	}

	/* Operations */
	public void initialize() throws SpslException {
		spslApiJni.initialize(jniLogger, spslSpdbGetHandleCallback);
	}

	public void spslFinalize() throws SpslException {
		spslApiJni.spslFinalize();
	}

	public SpslJniApi.GetLastStatusCont getLastStatus() throws SpslException {
		return spslApiJni.getLastStatus();
	}

	public void registerUiMessageCallback(final SpslJniApi.SpslUiMessageCallback callback) throws SpslException {
		spslApiJni.registerUiMessageCallback(callback);
	}

	public void unregisterUiMessageCallback() throws SpslException {
		spslApiJni.unregisterUiMessageCallback();
	}

	public void sharedItemAccept(final String[] ids) throws SpslException {
		spslApiJni.sharedItemAccept(ids);
	}

	public void sharedItemReject(final String[] ids) throws SpslException {
		spslApiJni.sharedItemReject(ids);
	}

	public Set<SharedItem> enumerateSharedItems(final SpslTs ts) throws SpslException {
		final Set<SharedItem> sharedItemSet = new HashSet<SharedItem>();
		final EnumerateItemsCallbackHandler callbackHandler = new EnumerateItemsCallbackHandler(sharedItemSet);
		// The caller's ts is changed in place: its string form goes in and the native return value
		// replaces it, so it holds the new value after this call. A null user name is passed here.
		ts.setTs((spslApiJni.enumerateSharedItems(callbackHandler, ts.toString(), null)));
		return sharedItemSet;
	}

	public Set<SharedItem> enumerateSharedWebItem(final SpslTs ts) throws SpslException {
		final EnumerateWebItemsCallbackHandler callbackHandler = new EnumerateWebItemsCallbackHandler();
		// This handler creates its own set, which is returned after the native call has filled it.
		ts.setTs((spslApiJni.enumerateWebSharedItems(callbackHandler, ts.toString(), null)));
		return callbackHandler.getSharedItemSet();
	}

	public EnumerateSharedItemsResult enumerateSharedItems(final SpslTs ts, final String userName) throws SpslException {
		final Set<SharedItem> sharedItemSet = new HashSet<SharedItem>();
		final EnumerateItemsCallbackHandler callbackHandler = new EnumerateItemsCallbackHandler(sharedItemSet);
		// Works like the one-argument form but passes userName. The result wraps the same ts
		// object that was passed in, which now holds the updated value.
		ts.setTs((spslApiJni.enumerateSharedItems(callbackHandler, ts.toString(), userName)));
		return new EnumerateSharedItemsResult(sharedItemSet, ts);
	}

	public Set<SharedItemUser> enumerateSharedItemUsers(final SharedItem item) throws SpslException {
		// Users are gathered into a HashSet, so duplicates collapse according to SharedItemUser's
		// equals and hashCode.
		final Set<SharedItemUser> sharedItemUserSet = new HashSet<SharedItemUser>();
		final EnumerateUsersCallbackHandler callbackHandler = new EnumerateUsersCallbackHandler(item, sharedItemUserSet);
		spslApiJni.enumerateSharedUsers(callbackHandler, item.getId());
		return sharedItemUserSet;
	}

	/**
	 * Passes null instead of an item id and keeps only the names. The list keeps the order of
	 * arrival and keeps duplicates; rights and status are dropped.
	 */
	public List<String> enumerateSharedItemUsers() throws SpslException {
		final List<String> retval = new ArrayList<String>();
		spslApiJni.enumerateSharedUsers(new SpslJniApi.SpslEnumerateUsersCallback() {

			@Override
			public void onSharedUser(String name, int rights, int status) throws SpslException {
				retval.add(name);
			}

		}, null);
		return retval;
	}

	public void synchronize() throws SpslException {
		spslApiJni.synchronize();
	}

	public SpslJniApi.GetLoginIdBySharedItemResponse getLoginBySharedItem(final SharedItem item) throws SpslException {
		return spslApiJni.getLoginIdBySharedItem(item.getId());
	}

	public String getIdSharedItemByLogin(final long loginId) throws SpslException {
		return spslApiJni.getSharedItemIdByLogin(loginId);
	}

	public void unlockSharedUser() throws SpslException {
		spslApiJni.unlockSharedUser();
	}

	public void removeSharedData(final long spdbInitKeyId) throws SpslException {
		spslApiJni.removeSharedData(spdbInitKeyId);
	}

	/**
	 * Pairs an enumeration's items with the SpslTs that was updated during it; the constructor
	 * stores both references as given, not copies.
	 */
	public static class EnumerateSharedItemsResult {

		public final Set<SharedItem> sharedItemSet;
		public final SpslTs lastTs;

		public EnumerateSharedItemsResult(final Set<SharedItem> sharedItemSet, final SpslTs lastTs) {
			this.sharedItemSet = sharedItemSet;
			this.lastTs = lastTs;
		}

		public Set<SharedItem> getSharedItemSet() {
			return sharedItemSet;
		}

		public SpslTs getLastTs() {
			return lastTs;
		}
	}
}
