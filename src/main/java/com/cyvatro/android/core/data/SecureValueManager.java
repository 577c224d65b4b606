/*
 * Keeps string values in a private SharedPreferences section, AES-encrypted and hex encoded under
 * a "secure_" prefix, with a memory cache in front. Until a key is set, writes collect in tempMap;
 * writeTempRecords later encrypts them along with a check string that setSecureValuesAesKey
 * decrypts to verify a candidate key. changeSecureValuesKey re-encrypts stored entries under a new
 * key, while resetSecureValuesAesKey and clearAll drop memory or stored data. Version and key salt
 * stay unencrypted so they can be read before any key exists.
 */
package com.cyvatro.android.core.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvatro.android.core.SpEndpoints;
import com.cyvatro.android.core.enc.AesJavaProvider;
import com.cyvatro.android.core.enc.SecureValuesAesKey;
import com.cyvatro.android.core.enc.SpCryptoException;
import com.cyvatro.android.core.enc.SpCryptoInvalidKeyException;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.core.exception.SpUnexpectedStateException;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Secure values (encrypted + memory cached)
 */
@Singleton
public class SecureValueManager {

    public static final String PREF_SECTION_NAME = "SECURE_VALUES";

    /**
     * Written when no check string exists yet; a store with a check string but no version entry
     * reads as version 1 in getVersion.
     */
    public final static int CURRENT_VERSION = 2;

    public final static String PREF_VERSION = "secure_values_version";
    public final static String PREF_KEY_SALT = "secure_values_key_salt";

    public final static String SECURE_CHECKSTRING_NAME = "secure_values_checkstring";

    /**
     * Entries kept as plain text; changeSecureValuesKey does not re-encrypt them and clearAll does
     * not remove them.
     */
    public final static String[] PLAIN_KEYS = new String[]{PREF_VERSION, PREF_KEY_SALT};

    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_EXPIRATION = "Expiration";
    public static final String BUCKET_NAME_KEY = "BucketName";

    public static final String DEFAULT_SALT = "00000000000000000000000000000000";

    /**
     * Null means locked: reads then fall back to tempMap and writes are kept only in memory.
     */
    public SecureValuesAesKey secureValuesAesKey;

    /**
     * Decrypted values by prefixed key, cleared whenever the key is set, changed or reset.
     */
    public final Map<String, XString> cacheMap = new HashMap<>();

    /**
     * Values from setSecureValue by prefixed key, kept until writeTempRecords or
     * resetSecureValuesAesKey clears them.
     */
    public final Map<String, XString> tempMap = new HashMap<>();

    public final SharedPreferences sharedPreferences;

    @Inject
    public SecureValueManager(Application context) {
        this.sharedPreferences = SharedPreferencesProvider.getCustomSharedPreferences(context, PREF_SECTION_NAME, Context.MODE_PRIVATE);
    }

    public int getVersion() {
        // No check string means nothing has been written with a key yet, so the store is stamped
        // with the current version.
        if (sharedPreferences.getString(SECURE_CHECKSTRING_NAME, null) == null) {
            sharedPreferences.edit().putInt(PREF_VERSION, CURRENT_VERSION).apply();
            return CURRENT_VERSION;
        }
        return sharedPreferences.getInt(PREF_VERSION, 1);
    }

    public byte[] getKeySalt() {
        return MiscMethods.hexStringToByteArray(sharedPreferences.getString(PREF_KEY_SALT, DEFAULT_SALT));
    }

    private void storeKeySalt(byte[] iv) {
        sharedPreferences.edit().putString(PREF_KEY_SALT, MiscMethods.bytesToHex(iv)).apply();
    }

    public String getSecureValue(String key) {
        key = "secure_" + key;

        // A cached entry wins over both stores, so values set in this session come back even while
        // locked.
        if (cacheMap.containsKey(key)) {
            if ("secure_user_id".equals(key)) {
                SpLog.log("Getting user_id as " + cacheMap.get(key).toString());
            }
            return cacheMap.get(key).toString();
        }

        String value = null;

        if (secureValuesAesKey != null) {
            value = getSecureValueFromSharedPreferences(key);
        }

        // Locked, or nothing stored: fall back to a value set earlier in this session and not yet
        // written.
        if (value == null) {
            XString tempValue = tempMap.get(key);
            if (tempValue != null) {
                value = tempValue.toString();
            }
        }

        // Misses are not cached, so after a later unlock the stored value can still be found.
        if (value != null) {
            cacheMap.put(key, new XString(value));
        }
        if ("secure_user_id".equals(key)) {
            SpLog.log("Getting user_id as " + value);
        }
        return value;
    }

    public void setSecureValue(String key, String value) {
        if (KEY_USER_ID.equals(key)) {
            SpLog.log("Setting user_id to " + value);
        }
        // The endpoint gets the raw value before the key is prefixed.
        if (BUCKET_NAME_KEY.equals(key)) {
            SpEndpoints.getInstance().setAWSEndpoint(value);
        }

        key = "secure_" + key;

        cacheMap.put(key, new XString(value));

        if (secureValuesAesKey != null) {
            setSecureValueToSharedPreferences(key, value);
        }
        // Added even when the value was already encrypted above, so writeTempRecords writes it
        // again with whatever key is set then.
        tempMap.put(key, new XString(value));
    }

    private String getSecureValueFromSharedPreferences(String key, SecureValuesAesKey secureValuesAesKey) throws SpCryptoInvalidKeyException {
        if (secureValuesAesKey == null) {
            throw new SpUnexpectedStateException("AesKey is not set");
        }

        String eVal = sharedPreferences.getString(key, null);
        if (TextUtils.isEmpty(eVal)) {
            return null;
        }

        byte[] eValB = MiscMethods.hexStringToByteArray(eVal);

        byte[] value;

        try {
            value = AesJavaProvider.getInstance().decryptData(secureValuesAesKey.getKey(), eValB, new byte[16], AesJavaProvider.Padding.PKCS7);
        } catch (SpCryptoException e) {
            throw new SpUnexpectedStateException("Could not decrypt secure values", e);
        }

        return MiscMethods.bytes2String(value);
    }

    private String getSecureValueFromSharedPreferences(String key) {
        if (secureValuesAesKey == null) {
            throw new SpUnexpectedStateException("AesKey is not set");
        }

        try {
            return getSecureValueFromSharedPreferences(key, secureValuesAesKey);
        } catch (SpCryptoInvalidKeyException e) {
            throw new SpUnexpectedStateException("secureValues AES key is not valid", e); // The stored key is expected to be valid here
        }
    }

    private void setSecureValueToSharedPreferences(String key, String value) {
        setSecureValueToSharedPreferences(key, value, secureValuesAesKey);
    }

    private void setSecureValueToSharedPreferences(String key, String value, SecureValuesAesKey secureValuesAesKey) {
        if (secureValuesAesKey == null) {
            throw new SpUnexpectedStateException("AesKey is not set");
        }

        // Empty or null values delete the entry instead of encrypting an empty string.
        if (TextUtils.isEmpty(value)) {
            sharedPreferences.edit().remove(key).apply();
            return;
        }

        byte[] eVal;

        try {
            eVal = AesJavaProvider.getInstance().encryptData(secureValuesAesKey.getKey(), value.getBytes(Charset.forName("UTF-8")), new byte[16], AesJavaProvider.Padding.PKCS7);
        } catch (SpCryptoException e) {
            throw new SpUnexpectedStateException("Could not encrypt secure values", e);
        }

        String eValS = MiscMethods.bytesToHex(eVal);

        sharedPreferences.edit().putString(key, eValS).apply();
    }

    public void changeSecureValuesKey(SecureValuesAesKey secureValuesAesKey) {
        SpLog.log("Changing secure values key");
        // The salt is saved before the loop and the field replaced only after it, because each
        // read in the loop decrypts with the old key still held in secureValuesAesKey; a key must
        // already be set or that read throws.
        storeKeySalt(secureValuesAesKey.getIv());

        List<String> plainKeys = Arrays.asList(PLAIN_KEYS);

        // Re-encrypt every stored value: decrypt with the current key, encrypt with the new one
        for (String key : sharedPreferences.getAll().keySet()) {
            if (plainKeys.contains(key)) {
                continue;
            }
            // Each non-plain entry, the check string included, is decrypted with the old key and
            // written back under the new one; entries that read as null are removed.
            setSecureValueToSharedPreferences(key, getSecureValueFromSharedPreferences(key), secureValuesAesKey);
        }

        this.secureValuesAesKey = secureValuesAesKey;

        // Remove in memory cached data
        cacheMap.clear();
    }

    public void writeTempRecords() throws IOException {
        if (secureValuesAesKey == null) {
            throw new SpUnexpectedStateException("Unable to sync Temp records - master password is not set");
        }

        // Stamps the version only on the first write with a key, as getVersion does.
        if (sharedPreferences.getString(SECURE_CHECKSTRING_NAME, null) == null) {
            sharedPreferences.edit().putInt(PREF_VERSION, CURRENT_VERSION).apply();
        }

        // The check string is the section name encrypted with the current key;
        // verifySecureValuesKey decrypts it to test a candidate key.
        setSecureValueToSharedPreferences(SECURE_CHECKSTRING_NAME, PREF_SECTION_NAME);
        storeKeySalt(secureValuesAesKey.getIv());

        for (Map.Entry<String, XString> entry : tempMap.entrySet()) {
            setSecureValueToSharedPreferences(entry.getKey(), entry.getValue().toString());
        }

        // Flushed values stay in cacheMap, so reads keep seeing them.
        tempMap.clear();
    }

    private void verifySecureValuesKey(SecureValuesAesKey secureValuesAesKey) throws SpSecureValueInvalidKeyException {
        // Check if it is possible to read SecureValues with given key

        String secureVal;
        try {
            secureVal = getSecureValueFromSharedPreferences(SECURE_CHECKSTRING_NAME, secureValuesAesKey);
        } catch (SpCryptoInvalidKeyException e) {
            throw new SpSecureValueInvalidKeyException("Password for secure values is not valid");
        }

        // With no check string stored, any key is accepted.
        if (secureVal == null) {
            // Secure values were not bound
            return;
        }

        if (!PREF_SECTION_NAME.equals(secureVal)) {
            throw new SpSecureValueInvalidKeyException("Password for secure values is not valid");
        }
    }

    public String getUsername() {
        // Reads straight from storage, bypassing cacheMap and tempMap, and throws when no key is
        // set.
        return getSecureValueFromSharedPreferences("secure_user_id");
    }

    public void setSecureValuesAesKey(SecureValuesAesKey secureValuesAesKey) throws SpSecureValueInvalidKeyException {
        // A null key skips verification and locks the manager again.
        if (secureValuesAesKey != null) {
            verifySecureValuesKey(secureValuesAesKey);
        }

        this.secureValuesAesKey = secureValuesAesKey;

        // Remove in memory cached data
        cacheMap.clear();
    }

    public void resetSecureValuesAesKey() {
        secureValuesAesKey = null;
        cacheMap.clear();
        // Unlike setSecureValuesAesKey(null), this also drops session values not yet written.
        tempMap.clear();
    }

    public void clearAll() {
        List<String> plainKeys = Arrays.asList(PLAIN_KEYS);
        for (String key : sharedPreferences.getAll().keySet()) {
            if (plainKeys.contains(key)) {
                continue;
            }
            // commit writes each removal synchronously; the key, tempMap and the plain entries are
            // kept.
            sharedPreferences.edit().remove(key).commit();
        }
        cacheMap.clear();
    }
}
