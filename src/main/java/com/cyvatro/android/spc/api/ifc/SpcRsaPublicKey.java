package com.cyvatro.android.spc.api.ifc;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA public key as the cloud library passes it: modulus and public exponent as unsigned
 * big-endian bytes of minimal length.
 */
public class SpcRsaPublicKey {

    public final byte[] modulus;
    public final byte[] publicExponent;

    /**
     * Both parts must be present, otherwise SpcRsaKeyDataException is thrown.
     */
    public SpcRsaPublicKey(byte[] modulus, byte[] publicExponent) throws SpcRsaKeyDataException {
        if (modulus == null || modulus.length == 0 || publicExponent == null || publicExponent.length == 0) {
            throw new SpcRsaKeyDataException("RSA public key data missing");
        }
        this.modulus = modulus;
        this.publicExponent = publicExponent;
    }

    public PublicKey toRsaKey() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, publicExponent));
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }
}
