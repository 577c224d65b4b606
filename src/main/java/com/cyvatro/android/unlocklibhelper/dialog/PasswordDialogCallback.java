/*
 * Receives the outcome of a master password prompt: the entered text or a cancellation.
 */
package com.cyvatro.android.unlocklibhelper.dialog;

public interface PasswordDialogCallback {
  void passwordEntered(String pass);
  void passwordCancelled();
}
