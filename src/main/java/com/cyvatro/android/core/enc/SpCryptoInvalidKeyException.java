/*
 * Checked exception that decryptData throws on bad padding, meaning a wrong key.
 */
package com.cyvatro.android.core.enc;

public class SpCryptoInvalidKeyException extends Exception {

  public SpCryptoInvalidKeyException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
