/*
 * Obtains a two-factor key for the account by showing TFA or bypass-code dialogs and blocking the
 * calling thread until the user answers. fetchTfaKey loops: when the TFA status is 1 it shows the
 * code dialog, otherwise, or when the user asks for a bypass, it sends a bypass code and shows the
 * bypass dialog. The dialog callbacks put the typed code into the tfaCode field before emitting
 * TFA_CODE_ENTERED, and fetchTfaKey reads it right after the blocking call returns. Any
 * SpcException ends the flow with null after an internet or error dialog.
 */
package com.cyvatro.android.unlockdatabasehelper;

import android.app.Activity;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.unlockdatabasehelper.dialog.BypassCodeDialogHelper;
import com.cyvatro.android.unlockdatabasehelper.dialog.TfaDialogHelper;
import com.cyvatro.android.unlockdatabasehelper.dialog.TfaNeedInternetDialogHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class TfaFlow {

	public final SpcManager spcManager;
	public final Activity activity;

	public final AlertDialogHelper alertDialogHelper = new AlertDialogHelper();
	public final TfaNeedInternetDialogHelper needInternetDlg = new TfaNeedInternetDialogHelper();

	/**
	 * Holds the last code entered in either dialog; it is never cleared, so it keeps the previous
	 * value between calls.
	 */
	public XString tfaCode = null;

	public TfaFlow(Activity activity) {
		this.activity = activity;
		spcManager = CyvaTroApp.getAppContext().getSpAppManager().getSpcManager();
	}

	public XString fetchTfaKey() {
		boolean requestBypass = false;
		try {
			// The bypass dialog never emits BYPASS_REQUIRED, so the loop runs at most twice: for
			// example, with status 0 the first pass sends a bypass code, and the second pass shows
			// the bypass dialog and returns a key or null.
			while (true) {
				TfaDialogResult result;
				if (requestBypass) {
					result = showBypassCodeDialogAndWaitForResult();
				} else {
					// Status 1 means TFA is active for the account
					if (spcManager.getTfaStatus() == 1) {
						result = showTfaDialogAndWaitForResult();
					} else {
						result = TfaDialogResult.BYPASS_REQUIRED;
					}
				}
				switch (result) {
					case TFA_CODE_ENTERED:
						// Bypass codes also go through getTfaKey here, because both dialogs store
						// their input in tfaCode.
						return new XString(spcManager.getTfaKey(tfaCode.toString()));
					case BYPASS_REQUIRED:
						spcManager.sendTfaBypassCode();
						requestBypass = true;
						break;
					case CANCELLED:
						return null;
				}
			}
		} catch (SpcException e) {
			if (e.isIoError()) {
				needInternetDlg.showTfaNeedInternetDialogBlocking(activity);
			} else {
				alertDialogHelper.showErrorDialogBlocking(activity,
						activity.getString(R.string.tfa_title),
						SpDialogs.getMessageForSpcException(e));
			}
			return null;
		}
	}

	public final TfaDialogResult showTfaDialogAndWaitForResult() {
		// Must be called off the main thread: the dialog is shown from a main-thread task while
		// blockingGet holds the caller until one of the callbacks emits.
		return Single.<TfaDialogResult>create(emitter -> new TfaDialogHelper()
				.displayTfaRequest(activity, new TfaDialogHelper.ResultCallback() {
					@Override
					public void tfaCodeEntered(String tfaCodeString) {
						tfaCode = new XString(tfaCodeString);
						emitter.onSuccess(TfaDialogResult.TFA_CODE_ENTERED);
					}

					@Override
					public void bypassRequired() {
						emitter.onSuccess(TfaDialogResult.BYPASS_REQUIRED);
					}

					@Override
					public void cancel() {
						emitter.onSuccess(TfaDialogResult.CANCELLED);
					}
				})
		).subscribeOn(AndroidSchedulers.mainThread()).blockingGet();
	}

	public final TfaDialogResult showBypassCodeDialogAndWaitForResult() {
		return Single.<TfaDialogResult>create(emitter -> new BypassCodeDialogHelper()
				.showBypassCodeDialog(activity, new BypassCodeDialogHelper.ResultCallback() {
					@Override
					public void bypassCodeEntered(String bypassCode) {
						tfaCode = new XString(bypassCode);
						emitter.onSuccess(TfaDialogResult.TFA_CODE_ENTERED);
					}

					@Override
					public void cancel() {
						emitter.onSuccess(TfaDialogResult.CANCELLED);
					}
				})
		).subscribeOn(AndroidSchedulers.mainThread()).blockingGet();
	}

	public enum TfaDialogResult {
		TFA_CODE_ENTERED,
		BYPASS_REQUIRED,
		CANCELLED
	}

}
