/*
 * Unlock activity that, once unlocked, closes its whole task, removing it from recents on API 21
 * and later and using finishAffinity below that.
 */
package com.cyvatro.android.activity.unlock;

import android.os.Build;

public class ServiceUnlockActivity extends UnlockActivity {

  @Override
  public void unlockedThis() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      finishAndRemoveTask();
    } else {
      finishAffinity();
    }
  }
}
