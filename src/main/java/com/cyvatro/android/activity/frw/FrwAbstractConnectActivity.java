/*
 * Base for wizard screens that work with the server through SpcManager. It adds server, controller
 * and URL-opening helpers, maps server result codes to input highlights, shows the snackbar for
 * disabled new-device authorization, and handles the PIN authorization result. The result starts
 * as RESULT_FIRST_USER, so a caller sees that code unless a subclass sets another before
 * finishing.
 */
package com.cyvatro.android.activity.frw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.eset.passwordmanager.R;
import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.edittext.EditTextHighlightNotifier;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.api.ifc.SpcException;

import java.util.HashMap;

import javax.inject.Inject;

public abstract class FrwAbstractConnectActivity extends FrwAbstractActivity {
	/**
	 * Request code a subclass must use when starting the PIN screen, so that onActivityResult
	 * routes the result to onDevAuthPinResult.
	 */
	private static final int DEV_AUTH_PIN_REQUEST_CODE = 1;

	@Inject public SpcManager spcManager;
	@Inject public FrwConnectController frwConnectController;
	@Inject public AndroidAppUtils androidAppUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This second injection fills this class's fields; the base onCreate already filled the
		// base fields.
		InjectorKt.getAppInjector(this).inject(this);
		setResult(Activity.RESULT_FIRST_USER);
	}

	public void notifyEditTextIfNeed(SpcException e) {
		// highlight the input field matching the SPC result code
		switch (e.getLastSpcCode()) {
			// Codes not listed below notify nothing, so no field is highlighted for them.
			case 1001:
			case 2011:
				editTextHighlightNotifier.notifyEditTextHighlightEvent(EditTextHighlightNotifier.EditTextHighlightEvent.password);
				break;
			case 1006:
			case 2001:
			case 2002:
				editTextHighlightNotifier.notifyEditTextHighlightEvent(EditTextHighlightNotifier.EditTextHighlightEvent.email);
				break;
			case 4003:
				editTextHighlightNotifier.notifyEditTextHighlightEvent(EditTextHighlightNotifier.EditTextHighlightEvent.pin);
				break;
		}
	}

	public void showNewDevicesAuthorizationDisabledSnackbar() {
		// When the formatted message contains the brand account string, that text becomes the
		// tappable link; otherwise a snackbar action button carries the same listener.
		final String linkName = getString(R.string.brand_account);
		final String text = getResources().getString(R.string.new_devices_auth_disabled_4001, linkName);
		final View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SpDialogs.dismissSnackbars();
				String urlToOpen = getString(R.string.my_portal);
				try {
					// Adds parameters from spcManager to the portal URL; if that throws, the URL
					// without them is still opened.
					urlToOpen = spcManager.getURLWithParameters(urlToOpen, getString(R.string.trk_device_auth_not_allowed));
					SpLog.log(urlToOpen);
				} catch (SpcException e) {
					SpLog.logException(e);
				}
				androidAppUtils.openUrl(FrwAbstractConnectActivity.this, urlToOpen);
			}
		};

		if (text.contains(linkName)) {
			HashMap<String, View.OnClickListener> linksMap = new HashMap<>();
			linksMap.put(linkName, onClickListener);
			SpDialogs.showSnackbarWithLinks(FrwAbstractConnectActivity.this, text, linksMap, null, true, SpDialogs.ToastStyle.ERROR);
		} else {
			SpDialogs.showSnackbar(FrwAbstractConnectActivity.this,
					getResources().getString(R.string.new_devices_auth_disabled_4001,
							getString(R.string.brand_account)), getString(R.string.autofill_change),
					onClickListener, null, true, SpDialogs.ToastStyle.ERROR);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case DEV_AUTH_PIN_REQUEST_CODE:
				onDevAuthPinResult(resultCode);
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * RESULT_CANCELED closes this screen. 1 equals Activity.RESULT_FIRST_USER and is handled as a
	 * wrong password. Any other code, including RESULT_OK, does nothing here.
	 */
	public final void onDevAuthPinResult(int resultCode) {
		switch (resultCode){
			case Activity.RESULT_CANCELED:
				finish();
				break;
			case 1:
				onDevAuthWrongPassword();
				break;
		}
	}

	public final void onDevAuthWrongPassword() {
		editTextHighlightNotifier.notifyEditTextHighlightEvent(EditTextHighlightNotifier.EditTextHighlightEvent.password);
		// Shows the message for code 1001, which notifyEditTextIfNeed also maps to the password
		// field.
		SpDialogs.showSnackbar(this, SpDialogs.getMessageForSpcResultCode(1001, null), true, SpDialogs.ToastStyle.ERROR);
	}
}
