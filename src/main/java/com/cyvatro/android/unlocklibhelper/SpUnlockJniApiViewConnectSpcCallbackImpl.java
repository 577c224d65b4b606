/*
 * Completes the callback for the connect-SPC unlock. The master password is taken from the cloud
 * master password in the stored credentials, and a password typed into a dialog goes to the view's
 * masterPasswordEntered. The view given to the constructor must be a SpUnlockJniApiViewConnectSpc.
 */
package com.cyvatro.android.unlocklibhelper;

import android.app.Activity;

import com.cyvatro.android.misc.AsyncUtils;
import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewConnectSpcCallback;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiView;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiViewConnectSpc;
import com.cyvatro.android.unlocklibhelper.dialog.InvalidMasterPasswordConnectSpcDialogHelper;

public class SpUnlockJniApiViewConnectSpcCallbackImpl extends SpUnlockJniApiViewCallbackAbstract implements SpUnlockJniApiViewConnectSpcCallback {
  public SpUnlockJniApiViewConnectSpcCallbackImpl(Activity activity,
      SpUnlockJniApiView view,
      OpenCloseNotification opened) {
    super(activity, view, opened);
  }

  @Override
  public String getMasterPassword() {
    return view.getSpUnlockManager().getSpUnlockCredentials().getCloudMasterPassword();
  }

  /**
   * The cast throws ClassCastException if the view is of any other type.
   */
  @Override
  public void passwordEntered(String password) {
    ((SpUnlockJniApiViewConnectSpc) view).masterPasswordEntered(password);
  }

  @Override
  public void errorInvalidMasterPassword() {
    // Replaces the parent's dialog with the connect-SPC variant, still created on the main thread
    // and still given this object as its callback.
    AsyncUtils.startOnMain(() -> new InvalidMasterPasswordConnectSpcDialogHelper(activity, this).showDialog());
  }
}
