/*
 * Answers the native request for a conflict description by showing an alert on the currently
 * started activity and returning a label built from the account names. The alert is posted to the
 * UI thread, and the string is returned without waiting for the alert to appear.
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
import com.cyvatro.android.spsl.api.ifc.SpslJniApi;

public class SharedItemAcceptCallback implements SpslJniApi.SpslAcceptCallback {

	public final Application context;

	public SharedItemAcceptCallback(final Application context) {
		this.context = context;
	}

	@Override
	public String onGetConflictingItemDescription(String parentName, String wasabiName, String wasabiAccount, String remoteAccount) {
		final Activity activity = CyvaTroApp.getAppContext().getDialogContextProvider().getStartedActivityContext();
		if(null != activity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SpDialogs.showAlert(2, activity.getResources().getString(R.string.share_item),
										activity.getResources().getString(R.string.sharing_1002_uimessage), activity, null);
				}
			});
		} else {
			SpLog.logException(new SpUnexpectedStateException("Activity not available"));
		}
		// Falls back to wasabiAccount when wasabiName is null or empty; for example "", "a@x" and
		// remote "b@y" give "a@x (b@y)".
		return String.format("%s (%s)", TextUtils.isEmpty(wasabiName) ? wasabiAccount : wasabiName, remoteAccount);
	}

}
