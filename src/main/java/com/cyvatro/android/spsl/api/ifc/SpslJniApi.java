/*
 * Declares the calls into a native sharing layer, the callback interfaces that layer invokes, and
 * the small result beans it returns. The enumerate methods take a callback object that is called
 * back for each reported item or user. They also take a type string and a starting timestamp
 * string, and two of them return a string. Every callback method declares SpslException, so a Java
 * handler can raise that exception from inside an enumeration or prompt.
 */
package com.cyvatro.android.spsl.api.ifc;

import com.cyvatro.android.core.jni.JniLoggingCallback;

public interface SpslJniApi {

    /** CALLBACKS **/

	interface SpslEnumerateItemsCallback {
		/**
		 * Called once for each shared item reported; handlers map the int role, status and type
		 * through their fromInt converters.
		 */
		void onSharedItem(String sharedItemId,
                          String login,
                          String ownerEmail,
                          int sharedItemRole,
                          int sharedItemStatus,
                          SpslUser[] itemUsers,
                          int type) throws SpslException;
    }

	interface SpslEnumerateWebItemsCallback {
		void onWebSharedItem(String id, String name, String ownerEmail, int role, int status, SpslUser[] sharedItemUserSet,
				String login, String description, String url, long urlBitmask) throws SpslException;
	}

    interface SpslEnumerateUsersCallback {
        void onSharedUser(String user,
						  int sharedItemUserRole,
						  int sharedItemUserStatus) throws SpslException;
    }

	/**
	 * Joins the accept and synchronize callbacks, so one object passed to
	 * registerUiMessageCallback answers both kinds of request.
	 */
	interface SpslUiMessageCallback extends SpslAcceptCallback, SpslSynchronizeCallback {
	}

	interface SpslAcceptCallback {
		String onGetConflictingItemDescription(String sharedItemId,
											   String login,
											   String domain,
											   String url) throws SpslException;
	}

	interface SpslSynchronizeCallback {
		String onGetNewAccountInfo(long idAccount, long idLogin) throws SpslException;
	}

	/**
	 * Supplies a long handle on request; the object is passed in through initialize.
	 */
	interface SpslSpdbGetHandleCallback {
		long onSpdbGetHandle() throws SpslException;
	}

    /** BEANS **/

    class SpslUser {
        /**
         * Role and status are raw ints that the handlers convert with SharedItemRole.fromInt and
         * SharedItemStatus.fromInt. There is no toString override, so logging a user prints only
         * the default object text.
         */
        public final String email;
        public final int role;
        public final int status;

        public SpslUser(String email, int role, int status) {
            this.email = email;
            this.role = role;
            this.status = status;
        }

        public String getEmail() {
            return email;
        }

        public int getRole() {
            return role;
        }

        public int getStatus() {
            return status;
        }
    }

	/**
	 * Pairs the error code with the message returned by getLastStatus.
	 */
	class GetLastStatusCont {
		public final int errorCode;
		public final String errorMessage;

		public GetLastStatusCont(int errorCode, String errorMessage) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
    }

	class GetLoginIdBySharedItemResponse {
		public final int idLogin;
		public final int idAccount;

		/**
		 * The constructor takes idAccount first and then idLogin, the reverse of the field order,
		 * so callers must pass the arguments in that order.
		 */
		public GetLoginIdBySharedItemResponse(int idAccount, int idLogin) {
			this.idLogin = idLogin;
			this.idAccount = idAccount;
		}

		public int getIdLogin() {
			return idLogin;
		}

		public int getIdAccount() {
			return idAccount;
		}
	}

    /** NATIVE METHODS **/

	void initialize(JniLoggingCallback loggingCallback, SpslSpdbGetHandleCallback spdbGetHandleCallback) throws SpslException;
    void spslFinalize() throws SpslException;
	GetLastStatusCont getLastStatus() throws SpslException;
    void registerUiMessageCallback(SpslUiMessageCallback uiMessageCallback) throws SpslException;
    void unregisterUiMessageCallback() throws SpslException;
    void sharedItemAccept(String[] sharedItemIds) throws SpslException;
    void sharedItemReject(String[] sharedItemIds) throws SpslException;
    void unlockSharedUser() throws SpslException;
	/**
	 * Reports each item through callback.onSharedItem before returning its string result.
	 */
	String enumerateSharedItems(SpslEnumerateItemsCallback callback, String type, String initialTs) throws SpslException;
	String enumerateWebSharedItems(SpslEnumerateWebItemsCallback callback, String type, String initialTs) throws SpslException;
    /**
     * Reports the users of one item through callback.onSharedUser and returns nothing.
     */
    void enumerateSharedUsers(SpslEnumerateUsersCallback callback, String sharedItemId) throws SpslException;
    String getSharedItemIdByLogin(long dwIdLogin) throws SpslException;
	GetLoginIdBySharedItemResponse getLoginIdBySharedItem(String sharedItemId) throws SpslException;
    void synchronize() throws SpslException;
    void removeSharedData(long dwIdHandle) throws SpslException;
}
