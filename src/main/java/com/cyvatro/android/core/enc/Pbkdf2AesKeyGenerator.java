/*
 * Derives 256-bit AES keys from a password with PBKDF2-HMAC-SHA1 through a lazily created
 * singleton and a lazily created SecretKeyFactory. When given an AesKeyCache it first asks the
 * cache for a key with the same password, salt and iteration count, derives one only on a miss,
 * and then stores the result. Cache failures are logged and do not stop derivation; derivation
 * failures throw the unchecked SpUnexpectedStateException.
 */
package com.cyvatro.android.core.enc;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.logging.SpLog;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Pbkdf2AesKeyGenerator {

  public static final int IT_5000 = 5000;
  public static final int IT_10000 = 10000;
  /**
   * Length in bits, so getEncoded returns 32 bytes.
   */
  public static final int KEY_LENGTH = 256;
  public static final boolean USE_AES_CACHE = true;

  public static Pbkdf2AesKeyGenerator pbkdf2AesKeyGenerator;
  public static Pbkdf2AesKeyGenerator getInstance() {
    if(pbkdf2AesKeyGenerator == null) {
      pbkdf2AesKeyGenerator = new Pbkdf2AesKeyGenerator();
    }
    return pbkdf2AesKeyGenerator;
  }

  public SecretKeyFactory secretKeyFactory = null;

  private SecretKeyFactory _getFactory() {
    if(secretKeyFactory == null) {
      try {
        secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        SpLog.log("CryptoProvider.SecretKeyFactory: " + secretKeyFactory.getProvider().getName());
      } catch (NoSuchAlgorithmException e) {
        throw new SpUnexpectedStateException("Could not initialize PBKDF2 hash - Crypto error 1", e);
      }
    }
    return secretKeyFactory;
  }

  /**
   * Uses the app-wide cache, since USE_AES_CACHE is true, and logs the elapsed milliseconds,
   * including any cache lookup.
   */
  public byte[] generateAesKey(String pass, byte[] salt, int iterations) {
    final long d1 = System.currentTimeMillis();
    AesKeyCache aesKeyCache = null;
    if(USE_AES_CACHE) {
      aesKeyCache = CyvaTroApp.getAppContext().getSpAppManager().getAesKeyCache();
    }
    byte[] result = generateAesKey(pass, salt, iterations, aesKeyCache);
    SpLog.log(Pbkdf2AesKeyGenerator.class.getName() + " -generateAesKey (iter: " + iterations + ") " + (System.currentTimeMillis() - d1));
    return result;
  }

  public byte[] generateAesKey(String pass, byte[] salt, int iterations, AesKeyCache aesKeyCache) {
    byte[] result;
    // With null, both lookup and store are skipped; SecureValuesAesKey passes null, so its key,
    // which AesKeyCache needs for every entry, is always derived directly.
    if (aesKeyCache != null) {
      try {
        result = aesKeyCache.fetchKey(pass, salt, iterations);
        if (result != null) {
          SpLog.log("Pbkdf2AesKeyGenerator cache hit");
          return result;
        }
      } catch (SpCryptoException e) {
        SpLog.logException(e);
      }
    }

    PBEKeySpec keySpec = new PBEKeySpec(pass.toCharArray(), salt, iterations, KEY_LENGTH);
    try {
      result = _getFactory().generateSecret(keySpec).getEncoded();
    } catch (InvalidKeySpecException e) {
      throw new SpUnexpectedStateException("Could not generate PBKDF2 hash - Crypto error 5", e);
    }
    if (result == null) {
      throw new SpUnexpectedStateException("Generated empty PBKDF2 hash - Crypto error 5");
    }
    // Reached only after a miss, so a cache hit never rewrites its entry.
    if (aesKeyCache != null) {
      try {
        SpLog.log("Pbkdf2AesKeyGenerator push to cache");
        aesKeyCache.storeKey(pass, salt, iterations, result);
      } catch (SpCryptoException e) {
        SpLog.logException(e);
      }
    }
    return result;
  }
}
