/*
 * Derives an AES key from a password with PBKDF2 at 5000 iterations, salted with the 16-byte MD5
 * digest of the email, and keeps it in an XByteArr.
 */
package com.cyvatro.android.core.enc;

import com.cyvatro.android.core.exception.SpUnexpectedStateException;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SpcAesKey {

  public final XByteArr key;

  public SpcAesKey(final String email, final String spcPassword) {
    final byte[] emailBytes = getSalt(email);
    // Uses the cached generateAesKey, so a repeated email and password pair is looked up in
    // AesKeyCache instead of being derived again.
    final byte[] key = Pbkdf2AesKeyGenerator.getInstance().generateAesKey(spcPassword, emailBytes, Pbkdf2AesKeyGenerator.IT_5000);
    this.key = new XByteArr(key);
  }

  private byte[] getSalt(final String email) {
    MessageDigest md;
    try {
      //md5 of lowercased email is used as salt
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new SpUnexpectedStateException("Could not find ", e);
    }
    md.reset();
    // Lowercasing first means emails that differ only in case give the same salt and so the same
    // key.
    md.update(email.toLowerCase().getBytes(Charset.forName("UTF-8")));
    return md.digest();
  }

  public byte[] getKey() {
    return this.key == null ? null : this.key.getValue();
  }

}
