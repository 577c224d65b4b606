/*
 * Supplies native sync with a new name for a web account caught in a sharing conflict, and tells
 * the user about it. It loads the account by its owner id and builds the name. If an activity is
 * started, it posts an alert on that activity's UI thread. It returns the name without waiting for
 * the alert.
 */
package com.cyvatro.android.spsl;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.spsl.api.ifc.SpslException;
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;

public class SharedSynchronizeCallback implements SpslJniApi.SpslSynchronizeCallback {

	public final Application context;

	public SharedSynchronizeCallback(final Application context) {
		this.context = context;
	}

	@Override
	public String onGetNewAccountInfo(long spdbOwnerId, long errorCode) throws SpslException {
		final SPItem item = CyvaTroApp.getAppContext().getSpAppManager().getSpdbManager().loadWebAccount(spdbOwnerId);
		// An empty or null name counts as not found. It is reported to the caller as SpslException
		// code 2, before any alert is shown.
		if(TextUtils.isEmpty(item.getName())) {
			throw new SpslException(2, "Web Account ID " + spdbOwnerId + " has not been found");
		}
		// The suffix comes from app resources; for example, account "Mail" becomes "Mail_"
		// followed by that string.
		final String retval = item.getName() + "_" + context.getResources().getString(R.string.sharing_conflict_new_name_suffix);
		final Activity activity = CyvaTroApp.getAppContext().getDialogContextProvider().getStartedActivityContext();
		if(null != activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SpDialogs.showAlert(2, activity.getResources().getString(R.string.sharing_limited_rights),
										activity.getResources().getString(R.string.sharing_1001_uimessage, retval), activity, null);
				}
			});
		} else {
			SpLog.logException(new SpUnexpectedStateException("Activity not available"));
		}
		return retval;
	}
	
}
