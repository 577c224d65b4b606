package com.cyvatro.android.spc.api.ifc;

/**
 * Crypto callback handed to spcInitialize next to the logging, init and transport callbacks.
 * getNewKeyPair returns the pair as one SpcRsaPrivateKey; no separate public-key result exists.
 */
public interface CryptoToolsJniCallback {
    /**
     * Slouzi pro zjisteni velikosti vysledneho bufferu po zasifrovani.
     */
    long getEncryptBufferSharedKeyLength(final long inputLength) throws SpcException;

    /**
     * Zasifruje data sdilenym klicem.
     * Pri chybe se vyhazuje SpcException.
     */
    byte[] encryptBufferSharedKey(final byte[] data, final String sharedKeyHex) throws SpcException;

    /**
     * Desifruje data sdilenym klicem.
     * Pri chybe se vyhazuje SpcException.
     */
    byte[] decryptBufferSharedKey(final byte[] data, final String sharedKeyHex) throws SpcException;

    /**
     * Slouzi pro zjisteni velikosti vysledneho bufferu po zasifrovani.
     */
    long getEncryptBufferRsaLength(final long inputLength) throws SpcException;

    /**
     * Zasifruje data pomoci RSA.
     * Pri chybe se vyhazuje SpcException.
     */
    byte[] encryptBufferRsa(final byte[] data, final SpcRsaPublicKey publicKey) throws SpcException;

    /**
     * Desifruje data pomoci RSA.
     * Pri chybe se vyhazuje SpcException.
     */
    byte[] decryptBufferRsa(final byte[] data, final SpcRsaPrivateKey privateKey) throws SpcException;

    /**
     * Generuje novy par klicu (public, private).
     * Pri chybe se vyhazuje SpcException.
     */
    SpcRsaPrivateKey getNewKeyPair() throws SpcException;

    /**
     * Generuje nahodny byte[].
     * Pri chybe se vyhazuje SpcException.
     */
    byte[] getRandomBytes(final int length) throws SpcException;
}
