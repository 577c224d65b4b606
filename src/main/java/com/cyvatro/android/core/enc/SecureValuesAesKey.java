/*
 * Derives, at construction, the key AesKeyCache uses, with PBKDF2 over the given string, using the
 * 16-byte iv as the salt.
 */
package com.cyvatro.android.core.enc;

import com.cyvatro.android.core.exception.SpUnexpectedStateException;

/**
 * Holds the AES key derived for encryption of secure values.
 */
public class SecureValuesAesKey {

  public final static int IV_LENGTH_BYTES = 16;
  public final byte[] iv;
  public final XByteArr key;

  public SecureValuesAesKey(final String value, final byte[] iv) {
    if (iv.length != IV_LENGTH_BYTES) {
      throw new SpUnexpectedStateException("Iv for SecureValuesAesKey not provided");
    }
    this.iv = iv;
    // Fixed at 5000 iterations with no cache, so the same value and iv always yield the same key.
    final byte[] key = Pbkdf2AesKeyGenerator.getInstance().generateAesKey(value, iv, Pbkdf2AesKeyGenerator.IT_5000, null);
    this.key = new XByteArr(key);
  }

  public byte[] getKey() {
    return this.key.getValue();
  }

  public byte[] getIv() {
    return this.iv;
  }

}
