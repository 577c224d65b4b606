/*
 * Runs AES in CBC mode over byte arrays for the rest of the enc package, with a choice of PKCS7 or
 * no padding. A lazily created singleton holds one Cipher per transformation string in
 * ciphersCache, and each encrypt or decrypt call re-initialises that shared Cipher with the key
 * and IV passed in. Provider errors are wrapped in SpCryptoException, while a padding failure on
 * decrypt becomes SpCryptoInvalidKeyException so callers can tell a wrong key from other failures.
 */
package com.cyvatro.android.core.enc;

import android.annotation.SuppressLint;
import android.util.Log;

import com.cyvatro.android.logging.SpLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("GetInstance")
public class AesJavaProvider {

  public static AesJavaProvider provider;
  /**
   * Created on the first call and reused afterwards; the static field is public and can also be
   * replaced directly.
   */
  public static AesJavaProvider getInstance() {
    if(provider == null) {
      provider = new AesJavaProvider();
    }
    return provider;
  }

  public final String LOG_TAG = "AES_CALLED_FROM_JAVA";
  /**
   * Keyed by the full transformation, e.g. "AES/CBC/PKCS7Padding"; a Cipher is fetched from the
   * provider only on the first use of each padding, then shared by encrypt and decrypt.
   */
  public HashMap <String, Cipher> ciphersCache = new HashMap<String, Cipher>();

    public static enum Padding {
        NONE("NoPadding"),
        PKCS7("PKCS7Padding");

        public final String paddingString;

        Padding(String paddingString){
            this.paddingString = paddingString;
        }

        public String getPaddingString(){
            return paddingString;
        }
    };

  /**
   * The key length selects AES-128, -192 or -256 (16, 24 or 32 bytes) and the IV must be 16 bytes,
   * else init fails with SpCryptoException. With Padding.NONE the data length must be a multiple
   * of 16; with PKCS7 a 16-byte input grows to 32 bytes.
   */
  public byte[] encryptData(byte[] key, byte[] data, byte[] iv, Padding padding) throws SpCryptoException  {

    Cipher c = ciphersCache.get("AES/CBC/"+padding.getPaddingString());
    if (c == null){
      try {
        SpLog.log("AesJavaProvider - getting cipher for encrypt AES/CBC/"+padding.getPaddingString());
        c = Cipher.getInstance("AES/CBC/"+padding.getPaddingString());
        SpLog.log("CryptoProvider.Cipher: " + c.getProvider().getName());
        ciphersCache.put("AES/CBC/"+padding.getPaddingString(), c);
      } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        throw new SpCryptoException("Error getting AES cipher AES/CBC/"+padding.getPaddingString(), e);
      }
    }
    
    SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
    IvParameterSpec ivSpec = new IvParameterSpec(iv);

    try {
      // init is needed on every call because the cached Cipher may last have been set up for the
      // other mode or another key.
      c.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
    } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
      throw new SpCryptoException("Error initializing cipher", e);
    }

    byte[] encrypted;
    try {
      encrypted = c.doFinal(data);
    } catch (IllegalBlockSizeException | BadPaddingException e) {
      throw new SpCryptoException("Error encrypting data", e);
    }

    return encrypted;
  }

  public byte[] decryptData(byte[] key, byte[] data, byte[] iv, Padding padding) throws SpCryptoException, SpCryptoInvalidKeyException {

    byte[] decrypted;
    Cipher c = ciphersCache.get("AES/CBC/"+padding.getPaddingString());
    if (c == null){
      try {
        SpLog.log("AesJavaProvider - getting cipher for decrypt AES/CBC/"+padding.getPaddingString());
        c = Cipher.getInstance("AES/CBC/"+padding.getPaddingString());
        SpLog.log("CryptoProvider.Cipher: " + c.getProvider().getName());
        ciphersCache.put("AES/CBC/"+padding.getPaddingString(), c);
      } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        throw new SpCryptoException("Error getting AES cipher AES/CBC/"+padding.getPaddingString(), e);
      }
    }
    
    SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
    IvParameterSpec ivSpec = new IvParameterSpec(iv);
    
    try {
      c.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
    } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
      throw new SpCryptoException("Error initializing cipher", e);
    }
    
    try {
      decrypted = c.doFinal(data);
    } catch (BadPaddingException e) {
      throw new SpCryptoInvalidKeyException("Key is not valid", e);
    } catch (IllegalBlockSizeException e) {
      throw new SpCryptoException("Error decrypting data", e);
    }
    
    return decrypted;
  }

  /**
   * Logs bytes as unsigned values 0 to 255; size 0 means the whole array, otherwise the count is
   * capped at the array length, so size 4 on a 10-byte array logs four values.
   */
  private void logbytes(String prefix, byte[] data, int size) {
    int length;
    if (size == 0) {
      length = data.length;
    } else {
      length = Math.min(size, data.length);
    }
    StringBuilder sb = new StringBuilder("[ " + prefix + " ");
    for(int j = 0; j < length; j++) {
      sb.append(0xFF & data[j]);
      sb.append(", ");
    }
    sb.append("]");
    Log.d(LOG_TAG, sb.toString());
  }
}
