/*
 * Crypto services the native layer calls back into: random bytes, 2048-bit RSA key pairs, RSA
 * PKCS#1 v1.5 encryption and decryption, and AES with PKCS7 padding under a key stretched from a
 * shared secret by PBKDF2. The SecureRandom, Cipher and KeyPairGenerator are created on first use
 * and kept in fields, so later calls reuse them; the one Cipher serves both RSA directions and is
 * re-initialized on each call. Checked crypto failures are rethrown as SpcException with code 6,
 * and the two length methods report the output sizes of the matching encrypt methods.
 */
package com.cyvatro.android.spc.api.impl;

import com.cyvatro.android.core.enc.AesJavaProvider;
import com.cyvatro.android.core.enc.Pbkdf2AesKeyGenerator;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.spc.api.ifc.CryptoToolsJniCallback;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.SpcRsaPrivateKey;
import com.cyvatro.android.spc.api.ifc.SpcRsaPublicKey;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class CryptoToolsJniCallbackImpl implements CryptoToolsJniCallback {

    /**
     * Created lazily by getRandomBytes and reused by every later call.
     */
    public SecureRandom secureRandom = null;

    public Cipher cipher = null;
    /**
     * Created on the first getNewKeyPair call; initialize(2048) then runs again on each call.
     */
    public KeyPairGenerator keyGen = null;

    @Override
    public byte[] getRandomBytes(int count) throws SpcException {
        // A negative count fails here with NegativeArraySizeException before anything is drawn;
        // zero gives an empty array.
        byte[] buffer = new byte[count];

        if (secureRandom == null) {
            secureRandom = new SecureRandom();
        }

        secureRandom.nextBytes(buffer);

        return buffer;
    }

    @Override
    public SpcRsaPrivateKey getNewKeyPair() throws SpcException {
        if (keyGen == null) {
            try {
                keyGen = KeyPairGenerator.getInstance("RSA");
                SpLog.log("CryptoProvider.KeyPairGenerator: " + keyGen.getProvider().getName());
            } catch (NoSuchAlgorithmException e) {
                throw new SpcException(6, e);
            }
        }
        // Re-initialized each call so every pair has a 2048-bit modulus; the 256 returned by
        // getEncryptBufferRsaLength is that modulus in bytes.
        keyGen.initialize(2048);

        KeyPair keyPair = keyGen.genKeyPair();
        // Only the private CRT key is returned; in its CRT form it also holds the modulus and
        // public exponent.
        return SpcRsaPrivateKey.fromRsaKey((RSAPrivateCrtKey) keyPair.getPrivate());
    }

    @Override
    public byte[] encryptBufferRsa(byte[] data, SpcRsaPublicKey key) throws SpcException {
        byte[] encodedBytes = null;
        try {
            SpLog.log("AesJavaProvider - getting cipher for encrypt RSA/None/PKCS1Padding");

            if (cipher == null) {
                cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                SpLog.log("CryptoProvider.Cipher: " + cipher.getProvider().getName());
            }

            // Init puts the shared cipher back into encrypt mode, so a previous decrypt call
            // leaves no mode behind.
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key.toRsaKey());
            encodedBytes = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException | InvalidKeySpecException e) {
            throw new SpcException(6, e);
        }

        return encodedBytes;
    }

    @Override
    public byte[] decryptBufferRsa(byte[] data, SpcRsaPrivateKey key) throws SpcException {
        byte[] decodedBytes = null;
        try {
            SpLog.log("AesJavaProvider - getting cipher for decrypt RSA/None/PKCS1Padding");

            if (cipher == null) {
                cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                SpLog.log("CryptoProvider.Cipher: " + cipher.getProvider().getName());
            }

            cipher.init(Cipher.DECRYPT_MODE, key.toRsaKey());
            decodedBytes = cipher.doFinal(data);

        } catch (NoSuchAlgorithmException | NoSuchProviderException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException | InvalidKeySpecException | IllegalStateException e) {
            throw new SpcException(6, e);
        }

        return decodedBytes;
    }

    @Override
    public long getEncryptBufferSharedKeyLength(long plaintextLength) throws SpcException {
        // Next multiple of 16 strictly above the length, as PKCS7 always adds padding: 20 gives
        // (1+1)*16 = 32, 32 gives (2+1)*16 = 48, and 0 gives 16.
        return (((plaintextLength / 16) + 1) * 16);
    }

    @Override
    public byte[] encryptBufferSharedKey(byte[] plaintext, String sharedKey) throws SpcException {
        // Encrypt and decrypt each build the same fresh 16-byte array and use it both as the
        // PBKDF2 salt and as the third argument of the AES call, so both sides derive the same key
        // from the same shared key.
        byte[] salt = new byte[16];
        // 5000 iterations here and in decryptBufferSharedKey; the counts must match or the derived
        // keys differ.
        byte[] pbkdf2Key = Pbkdf2AesKeyGenerator.getInstance().generateAesKey(sharedKey, salt, 5000);
        byte[] encodedBytes = null;

        try {
            encodedBytes = AesJavaProvider.getInstance().encryptData(pbkdf2Key, plaintext, salt, AesJavaProvider.Padding.PKCS7);
        } catch (Exception e) {
            throw new SpcException(6, e);
        }

        return encodedBytes;
    }

    @Override
    public byte[] decryptBufferSharedKey(byte[] ciphertext, String sharedKey) throws SpcException {
        byte[] salt = new byte[16];
        byte[] pbkdf2Key = Pbkdf2AesKeyGenerator.getInstance().generateAesKey(sharedKey, salt, 5000);
        byte[] decodedBytes = null;

        try {
            decodedBytes = AesJavaProvider.getInstance().decryptData(pbkdf2Key, ciphertext, salt, AesJavaProvider.Padding.PKCS7);
        } catch (Exception e) {
            throw new SpcException(6, e);
        }

        return decodedBytes;
    }

    @Override
    public long getEncryptBufferRsaLength(long plaintextLength) throws SpcException {
        // Fixed at 256 whatever the plaintext length, since RSA output is one modulus long and
        // 2048 bits is 256 bytes.
        return 256;
    }
}
