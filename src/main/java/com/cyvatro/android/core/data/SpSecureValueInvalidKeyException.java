package com.cyvatro.android.core.data;

/**
 * The key for the secure values does not match the stored check value, which means the password
 * it was made from is wrong.
 */
public class SpSecureValueInvalidKeyException extends Exception {

    public SpSecureValueInvalidKeyException(String message) {
        super(message);
    }
}
