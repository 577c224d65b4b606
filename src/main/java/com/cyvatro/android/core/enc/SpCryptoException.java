/*
 * Checked exception carrying a message and cause for cipher failures.
 */
package com.cyvatro.android.core.enc;

public class SpCryptoException extends Exception {

  public SpCryptoException(final String message, final Throwable cause) {
    super(message, cause);
  }

}
