/*
 * Callbacks for password entry: one for each touched PasswordButton and one with the finished
 * string.
 */
package com.cyvatro.android.misc.lockpattern;

public interface PasswordListener {

    void onPasswordComplete(String password);

    void onPasswordButtonTouched(PasswordButton passwordButton);
}
