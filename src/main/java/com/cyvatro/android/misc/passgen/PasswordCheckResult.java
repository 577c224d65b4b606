/*
 * Flags set by PasswordCheck.GetPasswordCheckResult; false unless the check succeeds.
 */
package com.cyvatro.android.misc.passgen;

public class PasswordCheckResult {

    public boolean hasUpperCase,hasLowerCase, hasNumbers, hasEnoughLength;


}
