/*
 * Shows the confirmation dialogs used when switching away from master-password unlock while
 * two-factor authentication is on. Each dialog is wrapped as a Single that emits once, when the
 * dialog is dismissed. useAltMethodTfaDialog lets the user keep the master password or take the
 * target method, and storeLocalMasterPasswordDialog asks a yes-or-no question about the target
 * method. useAltMethodTfaWithStoreMpConfirmFlow chains the two and goes back to the first dialog
 * when the answer is no.
 */
package com.cyvatro.android.activity.preferences.appprotection;

import android.widget.LinearLayout;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.unlock.ProtectionMethod;
import com.cyvatro.android.dialogs.AndroidDialogKt;
import com.cyvatro.android.dialogs.DialogScreen;
import com.cyvatro.android.dialogs.rx.ScreenFlow;
import com.cyvatro.android.misc.SPDialog;

import io.reactivex.Single;

public class AltMethodDialogs {



	// Declining to store the master password brings the alternative method dialog up again.
	public static Single<Boolean> useAltMethodTfaWithStoreMpConfirmFlow(ScreenFlow<DialogScreen> dialogManager, final ProtectionMethod toMethod) {
		// Any answer other than MASTERPASSWORD, including backing out of the first dialog, means
		// the target method was picked, so the second dialog follows.
		return useAltMethodTfaDialog(dialogManager, toMethod).flatMap(r -> {
			if (r != ProtectionMethod.MASTERPASSWORD) {
				return storeLocalMasterPasswordDialog(dialogManager, toMethod).map(r1 -> {
					if (!r1) {
						// This message must match the one tested in the retry predicate below.
						// Only that error resubscribes the whole chain; any other error reaches
						// the subscriber.
						throw new RuntimeException("retry");
					}
					return true;
				});
			}
			// Keeping the master password ends the flow with false and skips the second dialog.
			return Single.just(false);
		}).retry(throwable -> "retry".equals(throwable.getMessage()));
	}



	/**
	 * Emits true only from the OK button; the cancel button and cancelling the dialog both emit
	 * false. For DISABLED the title uses a text without the method name.
	 */
	public static Single<Boolean> storeLocalMasterPasswordDialog(ScreenFlow<DialogScreen> dialogManager, final ProtectionMethod toMethod) {
		return AndroidDialogKt.statelessAndroidDialog(dialogManager, (act, resCallback) -> {
			String method = act.getString(toMethod.getNameStringId());
			String title;
			if(toMethod.equals(ProtectionMethod.DISABLED)) {
				title = act.getString(R.string.tfa_unlock_without_mp1, act.getString(R.string.app_name));
			}
			else {
				title = act.getString(R.string.tfa_altmth_unlock_titl, act.getString(R.string.app_name), method);
			}
			String contentText = act.getString(R.string.tfa_memorize, method);
			String abortBtn = act.getString(R.string.cancel);
			String acceptBtn = act.getString(R.string.ok);

			SPDialog dialog = new SPDialog(act);
			dialog.setTitle(title);
			dialog.setMessage(contentText);
			dialog.setPositiveButton(acceptBtn, view -> resCallback.dismissWithResult(true));
			dialog.setNeutralButton(abortBtn, view -> resCallback.dismissWithResult(false));
			dialog.setOnCancelListener(dialog1 -> resCallback.dismissWithResult(false));
			return dialog;
		});
	}



	/**
	 * Emits MASTERPASSWORD from the positive button, and toMethod from the neutral button or on
	 * cancel, so backing out of this dialog counts as choosing the alternative method.
	 */
	public static Single<ProtectionMethod> useAltMethodTfaDialog(ScreenFlow<DialogScreen> dialogManager, final ProtectionMethod toMethod) {
		return AndroidDialogKt.statelessAndroidDialog(dialogManager, (act, resCallback) -> {
			String method = act.getString(toMethod.getNameStringId());
			String title, contentText, abortBtn, acceptBtn;
			if(toMethod.equals(ProtectionMethod.DISABLED)) {
				title = act.getString(R.string.tfa_unlock_without_mp1, act.getString(R.string.app_name));
				contentText = act.getString(R.string.tfa_unlock_without_mp2, act.getString(R.string.app_name));
				abortBtn = act.getString(R.string.tfa_unlock_without_mp3);
				acceptBtn = act.getString(R.string.tfa_unlock_without_mp4);
			}
			else {
				title = act.getString(R.string.tfa_altmth_unlock_titl, act.getString(R.string.app_name), method);
				contentText = act.getString(R.string.tfa_altmth_unlock_cnf, method, act.getString(R.string.app_name));
				abortBtn = act.getString(R.string.tfa_altmth_unlock_choice, method);
				acceptBtn = act.getString(R.string.tfa_unlock_without_mp4);
			}

			SPDialog dialog = new SPDialog(act);
			dialog.setTitle(title);
			dialog.setMessage(contentText);
			dialog.setButtonsOrientation(LinearLayout.VERTICAL);
			dialog.setPositiveButton(acceptBtn, view -> resCallback.dismissWithResult(ProtectionMethod.MASTERPASSWORD));
			dialog.setNeutralButton(abortBtn, view -> resCallback.dismissWithResult(toMethod));
			dialog.setOnCancelListener(dialog1 -> resCallback.dismissWithResult(toMethod));
			return dialog;
		});
	}




}
