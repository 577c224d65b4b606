/*
 * Keeps PBKDF2-derived AES keys so they need not be derived again, both in a static in-memory map
 * and encrypted in a private SharedPreferences section. Each entry is encrypted with the key from
 * SecureValuesAesKey: the pref name is derived from the password, salt and iteration count, and
 * the value is the derived key, both using a random 16-byte salt stored in the same section as the
 * IV. On construction init either resets the section when it is older than MAX_AGE_MILLIS or
 * checks a stored check string against the current key. A key that fails that check clears the
 * section instead of being used on old entries.
 */
package com.cyvatro.android.core.enc;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.data.SpSecureValueInvalidKeyException;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of derived AES keys, stored encrypted in shared preferences.
 */
public class AesKeyCache {
  //MAX AGE OF CACHE FILE
  public static final long MAX_AGE_MILLIS = 14 * 24 * 60 * 60 * 1000;
  /**
   * Names the entry holding PREF_SECTION encrypted with the current key and a fixed IV, which
   * verifySecureValuesKey decrypts to test the key.
   */
  public static final String SECURE_CHECKSTRING_NAME = "secure_values_checkstring";
  public static final String PREF_SECTION = "com.cyvatro.android.cache";
  /**
   * As the default last check, -1 makes lastCheck + MAX_AGE_MILLIS fall below any current clock
   * value, so a section with no timestamp is reset on its first init.
   */
  public static final long DEFAULT_TIMESTAMP = -1;
  public static final String LAST_CHECK = "last_check";
  public static final String USED_SALT = "used_salt";

  /**
   * Keys fetched from the cache, kept in memory.
   */
  public static final Map<String, XByteArr> cachedKeyMap = new HashMap<>();

  public final SharedPreferences sharedPreferences;
  /**
   * Assigned in init and used by every encrypt and decrypt in this class.
   */
  public SecureValuesAesKey secureValuesAesKey;

  public AesKeyCache(SecureValuesAesKey secureValuesAesKey) throws SpCryptoException {
    this.sharedPreferences = SharedPreferencesProvider.getCustomSharedPreferences(CyvaTroApp.getAppContext(), PREF_SECTION, Context.MODE_PRIVATE);
    init(secureValuesAesKey);
  }

  private void init(final SecureValuesAesKey secureValuesAesKey) throws SpCryptoException {
    this.secureValuesAesKey = secureValuesAesKey;
    final long ct = System.currentTimeMillis();
    final long lastCheck = getLastCheck();

    // Example: with a last check 15 days ago, lastCheck plus 14 days is before now and the section
    // is reset; at 13 days the check string is verified instead.
    if (lastCheck + MAX_AGE_MILLIS < ct) {
      SpLog.log("AesKeyCache is too old - invalidating");
      reset();
    } else {
      try {
        verifySecureValuesKey();
      } catch (SpSecureValueInvalidKeyException e) {
        SpLog.log("Could not init AesKeyCache - invalid key - invalidating cache");
        SpLog.logException(e);
        reset();
      }
    }

  }

  /**
   * Order matters: clear wipes the whole section, including the check string, timestamp and salt,
   * so those three are written again afterwards. The new random salt changes the IV for later
   * entries, and clear has already removed the entries that used the old one.
   */
  private void reset() throws SpCryptoException {
    clear();
    updateSecureValuesKey();
    setLastCheck(System.currentTimeMillis());
    setUsedSalt(new SecureRandom().generateSeed(16));
  }

  private void verifySecureValuesKey() throws SpSecureValueInvalidKeyException {
    String checkString = sharedPreferences.getString(SECURE_CHECKSTRING_NAME, null);
    if (null == checkString) {
      throw new SpSecureValueInvalidKeyException("Check string not found");
    }

    byte[] cryptedBytes = MiscMethods.hexStringToByteArray(checkString);
    // Uses a fixed IV instead of the stored salt, so the check does not depend on USED_SALT being
    // present.
    byte[] iv = new byte[SecureValuesAesKey.IV_LENGTH_BYTES]; //just zeroes
    byte[] decryptedBytes;
    try {
      decryptedBytes = AesJavaProvider.getInstance().decryptData(secureValuesAesKey.getKey(), cryptedBytes, iv, AesJavaProvider.Padding.PKCS7);
    } catch (SpCryptoInvalidKeyException | SpCryptoException e) {
      SpLog.logException(e);
      throw new SpSecureValueInvalidKeyException("Password for secure values is not valid");
    }
    // Decryption can succeed with the wrong key when the padding happens to look valid, so the
    // plaintext is also compared with PREF_SECTION.
    if (!PREF_SECTION.equals(new String(decryptedBytes, Charset.forName("UTF-8")))) {
      throw new SpSecureValueInvalidKeyException("Password for secure values is not valid");
    }
  }

  private void updateSecureValuesKey() throws SpCryptoException {
    byte[] checkBytes = PREF_SECTION.getBytes(Charset.forName("UTF-8"));
    byte[] iv = new byte[SecureValuesAesKey.IV_LENGTH_BYTES]; //just zeroes
    byte[] cryptedBytes = AesJavaProvider.getInstance().encryptData(secureValuesAesKey.getKey(), checkBytes, iv, AesJavaProvider.Padding.PKCS7);
    String encodedCheckString = MiscMethods.bytesToHex(cryptedBytes);
    sharedPreferences
            .edit()
            .putString(SECURE_CHECKSTRING_NAME, encodedCheckString)
            .apply();
  }

  /**
   * cachedKeyMap is static, so this empties the in-memory keys held for every instance, not only
   * this one.
   */
  public void clear() {
    cachedKeyMap.clear();
    sharedPreferences.edit().clear().apply();
  }

  private void setLastCheck(long newValue) {
    sharedPreferences
            .edit()
            .putLong(LAST_CHECK, newValue)
            .apply();
  }

  private Long getLastCheck() {
    return sharedPreferences.getLong(LAST_CHECK, DEFAULT_TIMESTAMP);
  }

  private void setUsedSalt(byte[] newValue) {
    if (newValue == null) {
      sharedPreferences.edit().remove(USED_SALT).apply();
    }
    sharedPreferences
            .edit()
            .putString(USED_SALT, MiscMethods.bytesToHex(newValue))
            .apply();
  }

  /**
   * Falls back to a zeroed 16-byte array when no salt is stored or it cannot be parsed; the
   * returned value is the IV for every entry name and value.
   */
  private byte[] getUsedSalt() {
    String storedSalt = sharedPreferences.getString(USED_SALT, null);
    if (storedSalt == null) {
      return new byte[SecureValuesAesKey.IV_LENGTH_BYTES];
    }
    byte[] val;
    try {
      val = MiscMethods.hexStringToByteArray(storedSalt);
    } catch (Exception e) {
      SpLog.logException(e);
      return new byte[SecureValuesAesKey.IV_LENGTH_BYTES];
    }
    if (val == null) {
      return new byte[SecureValuesAesKey.IV_LENGTH_BYTES];
    }
    return val;
  }

  /**
   * Writes to the in-memory map and to the prefs under the same encrypted name, so fetchKey finds
   * the key in either place.
   */
  public void storeKey(final String pass, final byte[] salt, final int iterations, final byte[] derivedAesKey) throws SpCryptoException {
    final String secureName = encryptSecureName(pass, salt, iterations);
    final String secureValue = encryptSecureValue(derivedAesKey);
    cachedKeyMap.put(secureName, new XByteArr(derivedAesKey));
    sharedPreferences
            .edit()
            .putString(secureName, secureValue)
            .apply();
  }

  /**
   * Checks the in-memory map first; on a miss it decrypts the pref entry and caches it. It returns
   * null only when neither holds the name, and a padding failure becomes an unchecked
   * SpUnexpectedStateException rather than a miss.
   */
  public byte[] fetchKey(final String mp, final byte[] salt, final int iterations) throws SpCryptoException {
    final String secureName = encryptSecureName(mp, salt, iterations);
    if (cachedKeyMap.containsKey(secureName)) {
      return cachedKeyMap.get(secureName).getValue();
    } else {
      final String secureValue = sharedPreferences.getString(secureName, null);

      if (secureValue == null) return null;

      byte[] secretValue;
      try {
        secretValue = decryptSecureValue(secureValue);
      } catch (SpCryptoInvalidKeyException e) {
        throw new SpUnexpectedStateException("AesKeyCache - Fetching key failed", e);
      }
      cachedKeyMap.put(secureName, new XByteArr(secretValue));
      return secretValue;
    }
  }

  /**
   * Encrypts the password's UTF-8 bytes, the salt and a 4-byte big-endian count; with the same key
   * and IV this is deterministic, so equal inputs always give the same pref name. A 3-byte
   * password and a 16-byte salt give 23 bytes, padded to 32 and written as 64 hex characters.
   */
  private String encryptSecureName(final String mp, final byte[] salt, final int iterations) throws SpCryptoException {
    final byte[] mpBytes = mp.getBytes(Charset.forName("UTF-8"));
    final ByteBuffer byteBuffer = ByteBuffer.allocate(mpBytes.length + salt.length + 4);
    byteBuffer.put(mpBytes);
    byteBuffer.put(salt);
    byteBuffer.putInt(iterations);
    final byte[] masterPlusSalt = byteBuffer.array();
    return encryptSecureValue(masterPlusSalt);
  }

  /**
   * Encrypt secure value on the device before it's saved to shared prefs
   *
   * @param value Value to encrypt
   * @return Encrypted value
   */
  private String encryptSecureValue(final byte[] value) throws SpCryptoException {
    final byte[] encryptedValue = AesJavaProvider.getInstance().encryptData(secureValuesAesKey.getKey(), value, getUsedSalt(), AesJavaProvider.Padding.PKCS7);
    return MiscMethods.bytesToHex(encryptedValue);
  }

  /**
   * Decrypt secure value read from shared prefs
   *
   * @param value Value to decrypt
   * @return Decrypted value
   */
  private byte[] decryptSecureValue(final String value) throws SpCryptoException, SpCryptoInvalidKeyException {
    byte[] encryptedValue = MiscMethods.hexStringToByteArray(value);
    byte[] valueBytes = AesJavaProvider.getInstance().decryptData(secureValuesAesKey.getKey(), encryptedValue, getUsedSalt(), AesJavaProvider.Padding.PKCS7);
    return valueBytes;
  }
}
