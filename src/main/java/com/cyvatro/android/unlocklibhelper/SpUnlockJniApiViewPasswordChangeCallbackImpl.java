package com.cyvatro.android.unlocklibhelper;

import android.app.Activity;

import com.cyvatro.android.spunlock.api.ifc.SpUnlockJniApiViewPasswordChangeCallback;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiView;
import com.cyvatro.android.spunlock.api.view.SpUnlockJniApiViewPasswordChange;

/**
 * Password change variant. The old and new master passwords come from the stored unlock
 * credentials.
 */
public class SpUnlockJniApiViewPasswordChangeCallbackImpl extends SpUnlockJniApiViewCallbackAbstract implements SpUnlockJniApiViewPasswordChangeCallback {
  public SpUnlockJniApiViewPasswordChangeCallbackImpl(Activity activity,
      SpUnlockJniApiView view,
      OpenCloseNotification opened) {
    super(activity, view, opened);
  }

  @Override
  public String getOldMasterPassword() {
    return view.getSpUnlockManager().getSpUnlockCredentials().getOldMasterPassword();
  }

  @Override
  public String getNewMasterPassword() {
    return view.getSpUnlockManager().getSpUnlockCredentials().getNewMasterPassword();
  }

  /**
   * A password retyped after errorInvalidMasterPassword is the old master password. The cast
   * requires view to be a SpUnlockJniApiViewPasswordChange.
   */
  @Override
  public void passwordEntered(String password) {
    ((SpUnlockJniApiViewPasswordChange) view).oldMasterPasswordEntered(password);
  }
}
