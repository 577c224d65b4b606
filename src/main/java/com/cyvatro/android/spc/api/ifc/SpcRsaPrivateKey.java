/*
 * Holds the eight RSA values as byte arrays and converts them to and from the JCA key types.
 * fromRsaKey turns the BigInteger parts of an RSAPrivateCrtKey into arrays through BigIntHelper
 * and passes them through the constructor's check. toRsaKey rebuilds an RSAPrivateCrtKeySpec from
 * the arrays and has an RSA KeyFactory produce a PrivateKey.
 */
package com.cyvatro.android.spc.api.ifc;

import com.cyvatro.android.spc.api.helpers.BigIntHelper;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;

/**
 * RSA key pair as the cloud library passes it: the public part (modulus, public exponent) and
 * the private CRT parts, each as unsigned big-endian bytes of minimal length. getNewKeyPair hands
 * the whole pair over in this one object.
 */
public class SpcRsaPrivateKey {

    public final byte[] modulus;
    public final byte[] publicExponent;
    public final byte[] privateExponent;
    public final byte[] primeP;
    public final byte[] primeQ;
    public final byte[] primeExponentP;
    public final byte[] primeExponentQ;
    public final byte[] crtCoefficient;

    /**
     * Every part must be present, otherwise SpcRsaKeyDataException is thrown.
     */
    public SpcRsaPrivateKey(byte[] modulus, byte[] publicExponent, byte[] privateExponent,
                            byte[] primeP, byte[] primeQ, byte[] primeExponentP,
                            byte[] primeExponentQ, byte[] crtCoefficient) throws SpcRsaKeyDataException {
        // A zero-length array fails like null, and the first missing part throws before any field
        // is set.
        for (byte[] part : new byte[][]{modulus, publicExponent, privateExponent, primeP, primeQ,
                primeExponentP, primeExponentQ, crtCoefficient}) {
            if (part == null || part.length == 0) {
                throw new SpcRsaKeyDataException("RSA private key data missing");
            }
        }
        this.modulus = modulus;
        this.publicExponent = publicExponent;
        this.privateExponent = privateExponent;
        this.primeP = primeP;
        this.primeQ = primeQ;
        this.primeExponentP = primeExponentP;
        this.primeExponentQ = primeExponentQ;
        this.crtCoefficient = crtCoefficient;
    }

    /**
     * Goes through the constructor, so any part that converts to null or to no bytes throws
     * SpcRsaKeyDataException.
     */
    public static SpcRsaPrivateKey fromRsaKey(RSAPrivateCrtKey key) throws SpcRsaKeyDataException {
        return new SpcRsaPrivateKey(
                BigIntHelper.bigInt2Bytes(key.getModulus()),
                BigIntHelper.bigInt2Bytes(key.getPublicExponent()),
                BigIntHelper.bigInt2Bytes(key.getPrivateExponent()),
                BigIntHelper.bigInt2Bytes(key.getPrimeP()),
                BigIntHelper.bigInt2Bytes(key.getPrimeQ()),
                BigIntHelper.bigInt2Bytes(key.getPrimeExponentP()),
                BigIntHelper.bigInt2Bytes(key.getPrimeExponentQ()),
                BigIntHelper.bigInt2Bytes(key.getCrtCoefficient()));
    }

    public PrivateKey toRsaKey() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        // Signum 1 reads each array as unsigned, so a leading byte of 0x80 or more stays positive:
        // {0x80} gives 128, not -128. The arguments follow the spec's order, which is also the
        // constructor's order.
        RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(
                new BigInteger(1, modulus),
                new BigInteger(1, publicExponent),
                new BigInteger(1, privateExponent),
                new BigInteger(1, primeP),
                new BigInteger(1, primeQ),
                new BigInteger(1, primeExponentP),
                new BigInteger(1, primeExponentQ),
                new BigInteger(1, crtCoefficient));
        // Invalid values surface as InvalidKeySpecException from generatePrivate.
        return KeyFactory.getInstance("RSA").generatePrivate(spec);
    }
}
