package com.cyvatro.android.misc.lockpattern;

/**
 * Told by a PasswordGrid when the user lifts the finger after drawing a pattern.
 */
public interface OnPasswordCompleteListener {

    /**
     * Receives the drawn pattern as the values of the touched buttons, in touch order.
     */
    void onPasswordComplete(String password);
}
