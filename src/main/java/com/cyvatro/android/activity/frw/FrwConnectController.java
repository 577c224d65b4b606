/*
 * Singleton that drives connecting an existing account during the first-run flow. connectToAccount
 * checks connectivity, calls SpcManager inside a background task and then dispatches the outcome.
 * On success it sets the result and notifies FrwInvoker; on failure it branches on the last
 * service code to show a message, request a PIN or close the PIN screen. Because the instance is
 * shared, email, password, stickypass and pin persist between screens: requestDevAuthPin stores
 * them before opening PinVerificationActivity, and tryToConnectWithPin and resendPin read them
 * back.
 */
package com.cyvatro.android.activity.frw;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.eset.passwordmanager.R;
import com.cyvatro.android.core.async.AsyncTaskWithDialog;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.api.ifc.SpcException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FrwConnectController {

  @Inject public FrwInvoker frwInvoker;
  @Inject public SpcManager spcManager;
  @Inject public Connection connection;

  // for connect
  public String email;

  /**
   * Kept in fields so the PIN screen and the connect screen can rebuild the request after
   * switching activities.
   */
  public String password;
  public String stickypass;
  /**
   * Updated only by code 1001 on the PIN screen and otherwise an empty string; FrwActivity_3_1
   * sends it with every connect.
   */
  public String pin = "";


  @Inject
  public FrwConnectController() {
  }

  public void onPINVerificationRequired(Activity activity, String email, String password, String stickyPass) {
    requestDevAuthPin(activity, email, password, stickyPass);
  }


  /**
   * Stores the credentials first, then launches the PIN screen with request code 1.
   */
  public final void requestDevAuthPin(Activity activity, String email, String password, String stickyPass) {
    this.email = email;
    this.password = password;
    this.stickypass = stickyPass;
    Intent resendPinIntent = new Intent(activity, PinVerificationActivity.class);
    activity.startActivityForResult(resendPinIntent, 1);
  }

  public void tryToConnectWithPin(final PinVerificationActivity activity, String pin) {
    // The branch depends only on stickypass. The 4002 path stores null, and TextUtils.isEmpty
    // treats null as empty, so that case goes to connectToAccount.
    if (TextUtils.isEmpty(stickypass)) {
      connectToAccount(activity, email, password, pin);
    } else {
      connectToAccountWithUpgrade(activity, email, stickypass, password, pin);
    }
  }

  public void resendPin(final PinVerificationActivity activity) {
    if (TextUtils.isEmpty(stickypass)) {
      // Resending is the same connect call with an empty PIN.
      connectToAccount(activity, email, password, "");
    } else {
      connectToAccountWithUpgrade(activity, email, stickypass, password, "");
    }
  }

  public void connectToAccount(final FrwAbstractConnectActivity activity, final String email, final String password, final String pin) {
    // When offline, only a snackbar is shown and no task starts.
    if (!connection.isConnection()) {
      SpDialogs.showSnackbar(activity, activity.getResources().getString(R.string.you_are_not_connected_to_the_internet), true, SpDialogs.ToastStyle.ERROR);
    } else {
      new AsyncTaskWithDialog(activity) {
        public SpcException spcException;

        @Override
        public Object doInBackground(Object... objects) {
          try {
            // The SpcException is captured instead of propagated, so onPostExecute can choose
            // between the success and failure paths.
            spcManager.connectAccountFrw(email, password, pin);
          } catch (SpcException e) {
            spcException = e;
          }
          return null;
        }

        @Override
        public void onPostExecute(Object param) {
          super.onPostExecute(param);
          if (spcException == null) {
            onConnectToAccountSuccess(activity, email, password);
          } else {
            onConnectToAccountFail(activity, spcException, email, password, pin);
          }
        }
      }.execute();
    }
  }

  public void onConnectToAccountSuccess(final FrwAbstractConnectActivity activity, final String email,
                                        final String password) {
    // Result code 0 is set before frwInvoker continues the flow.
    activity.setResult(0);
    frwInvoker.onConnected(activity, email, password);
  }


  public final void onConnectToAccountFail(final FrwAbstractConnectActivity activity, final SpcException e, final String email,
                                           final String password, final String pin) {
    // Field highlighting is applied before the code-specific handling below.
    activity.notifyEditTextIfNeed(e);
    // Codes are handled as follows: 4001 shows the new-device authorization snackbar; 1007 goes to
    // startConnectWithUpgrade; 1001 on the PIN screen saves the PIN and finishes that screen with
    // result 1, and elsewhere shows the error; 4002 requests a PIN with a null stickypass; any
    // other code shows the mapped error message.
    switch (e.getLastSpcCode()) {
      case 4001:
        activity.showNewDevicesAuthorizationDisabledSnackbar();
        break;

      case 1007:
        startConnectWithUpgrade(activity, email, password, pin);
        break;

      case 1001:
        if (activity instanceof PinVerificationActivity) {
          this.pin = pin;
          activity.setResult(1, new Intent());
          activity.finish();
        } else {
          SpDialogs.showSnackbar(activity, SpDialogs.getMessageForSpcException(e), true, SpDialogs.ToastStyle.ERROR);
        }
        break;

      case 4002:
        onPINVerificationRequired(activity, email, password, null);
        break;

      default:
        SpDialogs.showSnackbar(activity, SpDialogs.getMessageForSpcException(e), true, SpDialogs.ToastStyle.ERROR);
        break;
    }
  }

  public void startConnectWithUpgrade(final FrwAbstractConnectActivity activity, final String email, String password, final String pin) {
    throw new UnsupportedOperationException("startConnectWithUpgrade is not suported for ESET");
  }

  public void connectToAccountWithUpgrade(final FrwAbstractConnectActivity activity, final String email, String stickypass, String masterPassword, final String pin) {
    throw new UnsupportedOperationException("connectToAccountWithUpgrade is not suported for ESET");
  }
}
