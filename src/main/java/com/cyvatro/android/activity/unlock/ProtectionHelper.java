/*
 * Chooses the first unlock screen from the state held by the app manager.
 */
package com.cyvatro.android.activity.unlock;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.logging.SpLog;

public class ProtectionHelper {
  public SpAppManager spAppManager;

  public ProtectionHelper(SpAppManager spAppManager) {
    this.spAppManager = spAppManager;
  }

  /**
   * Returns MASTER_PASSWORD whenever no master password is set, whatever method is stored.
   * Otherwise it maps the method to its screen. DISABLED gives null, meaning no screen.
   * MASTERPASSWORD and any unlisted value give MASTER_PASSWORD. A null method throws
   * NullPointerException at the switch.
   */
  public UnlockScreen getInitProtectionFragment() {
    if (!spAppManager.getUnlockEncryptedValueManager().isMasterPasswordSet()) {
      return UnlockScreen.MASTER_PASSWORD;
    }

    final ProtectionMethod protectionMethod = spAppManager.getProtectionMethod();
    SpLog.logError("ProtectionMethod: " + protectionMethod);

    switch (protectionMethod) {
      case DISABLED:
        return null;
      case PIN:
        return UnlockScreen.PIN;
      case LOCKPATTERN:
        return UnlockScreen.LOCK_PATTERN;
      case FINGERPRINT:
        return UnlockScreen.FINGERPRINT;
      case MASTERPASSWORD:
      default:
        return UnlockScreen.MASTER_PASSWORD;
    }
  }
}
