package com.cyvatro.android.unlocklibhelper;

/**
 * Told when the unlock library opens and closes a registered view.
 */
public interface OpenCloseNotification {
  void onOpen();
  void onClose();
}
