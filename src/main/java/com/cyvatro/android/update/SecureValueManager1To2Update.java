/*
 * Migrates the SECURE_VALUES preference store from version 1 to version 2 after checking the old
 * master password. upgrade verifies the password by decoding the stored check string. It then
 * decodes every stored entry with the v1 stream decoder and rewrites it under an AES key derived
 * from the password and a fresh 16-byte salt; the uuid entry goes to the public value manager
 * instead. Last, the hex-encoded salt and version 2 are written to the same preferences.
 */
package com.cyvatro.android.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.data.SpSecureValueInvalidKeyException;
import com.cyvatro.android.core.enc.AesJavaProvider;
import com.cyvatro.android.core.enc.SecureValuesAesKey;
import com.cyvatro.android.core.enc.SpCryptoException;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class SecureValueManager1To2Update {
  public final SharedPreferences sharedPreferences;

  public SecureValueManager1To2Update() {
    sharedPreferences = SharedPreferencesProvider.getCustomSharedPreferences(CyvaTroApp.getAppContext(),
        "SECURE_VALUES", Context.MODE_PRIVATE);
  }

  /**
   * Returns true only when the check string decodes to exactly "SECURE_VALUES". A missing entry or
   * empty key yields null and so false, while a read failure becomes an unchecked
   * SpUnexpectedStateException.
   */
  public boolean verifyKey(String key) {
    try {
      String result = getSecureValueFromSharedPreferences("secure_values_checkstring", key);
      if ("SECURE_VALUES".equals(result)) {
        return true;
      }
    } catch (IOException e) {
      throw new SpUnexpectedStateException("Could not verify SecureValues v1", e);
    }
    return false;
  }

  public void upgrade(String oldMp) throws SpSecureValueInvalidKeyException {
    SpLog.log("Upgrading SecureValueManager v1 to v2");

    if (!verifyKey(oldMp)) {
      throw new SpSecureValueInvalidKeyException("Key is not valid");
    }

    // The salt is saved after the loop, so the same key can be derived again from the password
    // later.
    byte[] salt = MiscMethods.getRandomBytes(16);
    SecureValuesAesKey mpAesKey = new SecureValuesAesKey(oldMp, salt);

    SpLog.log("Upgrading SecureValueManager v1 to v2: size is " + sharedPreferences.getAll().size());

    /*
     * Convert Key/Values in SharedPreferences to secure values.
     */
    for (String key : sharedPreferences.getAll().keySet()) {
      String val = null;
      try {
        // Each entry, including the check string itself, is decoded with the old password. A null
        // result reaches the setter below, which removes the key.
        val = getSecureValueFromSharedPreferences(key, oldMp);
      } catch (IOException e) {
        throw new SpUnexpectedStateException("Could not obtain secure value", e);
      }

      if (key.equals("uuid")) {
        // the UUID is migrated as a public value instead of a secure one
        CyvaTroApp.getAppContext().getSpAppManager().getSpcManager().getPublicValueManager().setPublicValue(key, val);
      } else {
        // This writes under the same key, so the v1 ciphertext is replaced in place by the v2 hex
        // string.
        setSecureValueToSharedPreferences(key, val, mpAesKey);
      }
    }

    /*
     * Save new key salt, set version
     */
    sharedPreferences.edit().putString("secure_values_key_salt", MiscMethods.bytesToHex(salt)).apply();
    // These writes happen only after every entry converts. An exception in the loop leaves the
    // version unset, while entries already rewritten keep their new form.
    sharedPreferences.edit().putInt("secure_values_version", 2).apply();

    SpLog.log("Upgrading SecureValueManager v1 to v2 finished");
  }

  /**
   * Encrypts the UTF-8 bytes with PKCS7 padding and stores them as hex; a null or empty value
   * removes the key instead. A null key fails before anything is written.
   */
  public final void setSecureValueToSharedPreferences(String key, String securedValue, SecureValuesAesKey mpAesKey) {
    if (mpAesKey == null) {
      throw new SpUnexpectedStateException("AesKey is not set");
    }
    if (TextUtils.isEmpty(securedValue)) {
      sharedPreferences.edit().remove(key).apply();
      return;
    }

    byte[] encrypted;
    try {
      encrypted = AesJavaProvider.getInstance().encryptData(mpAesKey.getKey(),
          securedValue.getBytes(Charset.forName("UTF-8")),
          new byte[16], AesJavaProvider.Padding.PKCS7);
    } catch (SpCryptoException e) {
      throw new SpUnexpectedStateException("Could not encrypt secure values", e);
    }

    String encryptedString = MiscMethods.bytesToHex(encrypted);
    sharedPreferences.edit().putString(key, encryptedString).apply();
  }

  public String getSecureValueFromSharedPreferences(String key, String mp) throws IOException {
    String encryptedValue = sharedPreferences.getString(key, null);
    // Either a missing entry or an empty password returns null without decoding.
    if (TextUtils.isEmpty(encryptedValue) || TextUtils.isEmpty(mp)) {
      return null;
    }

    DataInputStream dataInputStream = null;
    InputStream is = null;
    try {
      byte[] encryptedData = MiscMethods.hexStringToByteArray(encryptedValue);
      is = new ByteArrayInputStream(encryptedData);
      // The hex is turned back into bytes and read through the v1 decoding stream keyed by the
      // password. The plaintext begins with a 4-byte big-endian length.
      dataInputStream = MiscMethods.getDecodedStreamForStream(is, mp);
      int length = dataInputStream.readInt();
      byte[] data;
      if (key.equals("secure_values_checkstring")) {
        // the check string is read with its fixed length
        data = new byte[13];
      } else {
        // For other keys the stored length sizes the buffer; readFully throws EOFException if
        // fewer bytes follow.
        data = new byte[length];
      }
      dataInputStream.readFully(data);
      String result = new String(data, Charset.forName("UTF-8"));
      return result;
    } finally {
      // Each stream is closed in its own try, and close failures are only logged, so they never
      // replace the returned value or the original exception.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          SpLog.logException(e);
        }
      }
      if (dataInputStream != null) {
        try {
          dataInputStream.close();
        } catch (IOException e) {
          SpLog.logException(e);
        }
      }
    }
  }
}
