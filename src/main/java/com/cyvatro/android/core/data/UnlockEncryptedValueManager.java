/*
 * Keeps the master password and the TFA key in a private SharedPreferences file, each value
 * encoded and stored under a scrambled name. Both the pref names and the value encoding depend on
 * encryptionKey, a device-derived string built once per instance by getEncryptionKey, so stored
 * values can be read back only when the same string is produced again. The public getters and
 * setters go through getSecureValue and setSecureValue, which turn names via getPrefName and
 * values via encodeValue and decodeValue. IO failures are logged and become null on read or a
 * skipped write.
 */
package com.cyvatro.android.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.creds.SpCredentials;
import com.cyvatro.android.core.enc.XHelper;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public class UnlockEncryptedValueManager {
    public static final String APP_STATE_PREF = "APP_STATE_VALUES";

    public static final String SIMPLE_MP_STORED = "mp_stored";
    public static final String TFA_KEY = "tfaKey";

    public final SharedPreferences prefs;
    /**
     * Set by a field initializer, which runs before the constructor body, so getEncryptionKey
     * needs CyvaTroApp's context to be ready whenever an instance is created.
     */
    public final XString encryptionKey = new XString(getEncryptionKey());

    public UnlockEncryptedValueManager() {
        prefs = SharedPreferencesProvider.getCustomSharedPreferences(CyvaTroApp.getAppContext(), UnlockEncryptedValueManager.APP_STATE_PREF, Context.MODE_PRIVATE);
    }

    /**
     * The pref key is the hex of the transformed bytes of the name, an underscore and the key
     * string, so the same logical name maps to a different pref name when the device key differs.
     */
    private String getPrefName(String name) {
        return MiscMethods.bytesToHex(XHelper.getXoredBytes(name + "_" + encryptionKey)); //we store values to prefs by these names
    }

    public String getMasterPassword() {
        try {
            return getSecureValue(SIMPLE_MP_STORED);
        } catch (IOException e) {
            SpLog.logException(e);
            return null;
        }
    }

    public XString getXMasterPassword() {
        final String masterPassword = getMasterPassword();
        if (masterPassword == null) return null;
        return new XString(masterPassword);
    }

    public String getTfaKey() {
        try {
            return getSecureValue(TFA_KEY);
        } catch(IOException e) {
            SpLog.logException(e);
            return null;
        }
    }

    public XString getXTfaKey() {
        final String tfaKey = getTfaKey();
        if (tfaKey == null) return null;
        return new XString(tfaKey);
    }

    /**
     * False both when nothing is stored and when decoding fails, since getMasterPassword returns
     * null in both cases.
     */
    public boolean isMasterPasswordSet() {
        return getMasterPassword() != null;
    }

    /**
     * Writes both values in turn; a null or empty TFA key removes any stored one instead of
     * keeping it.
     */
    public void storeCurrentCredentials(final SpCredentials credentials) {
        setMasterPassword(credentials.getMasterPassword());
        setTfaKey(credentials.getTfaKey());
    }

    /**
     * Passing null makes setSecureValue remove both entries.
     */
    public void forgetCurrentCredentials() {
        setMasterPassword(null);
        setTfaKey(null);
    }

    private void setMasterPassword(String newVal) {
        try {
            setSecureValue(SIMPLE_MP_STORED, newVal);
        } catch (IOException e) {
            SpLog.logException(e);
        }
    }

    private void setTfaKey(String newVal) {
        try {
            setSecureValue(TFA_KEY, newVal);
        } catch(IOException e) {
            SpLog.logException(e);
        }
    }


    /**
     * Returns null when the entry is absent; otherwise the stored hex string is decoded with the
     * current key.
     */
    private String getSecureValue(String name) throws IOException {
        final String prefName = getPrefName(name);
        final String secureValue = prefs.getString(prefName, null);
        if (secureValue == null) return null;
        return decodeValue(secureValue);
    }

    private void setSecureValue(final String name, final String value) throws IOException {
        final String prefName = getPrefName(name);
        // TextUtils.isEmpty covers both null and "", so an empty value is never encoded, and
        // reading it back afterwards yields null.
        if (TextUtils.isEmpty(value)) {
            prefs.edit().remove(prefName).apply();
        } else {
            final String encodedValue = encodeValue(value);
            prefs.edit().putString(prefName, encodedValue).apply();
        }
    }

    /**
     * Reverses encodeValue: hex to bytes, a decoding stream keyed by encryptionKey, then a 4-byte
     * length followed by that many UTF-8 bytes. Anything after those bytes, such as alignment, is
     * not read.
     */
    private String decodeValue(final String encoded) throws IOException {
        byte[] encryptedBytes = MiscMethods.hexStringToByteArray(encoded);

        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        String value;
        try {
            bis = new ByteArrayInputStream(encryptedBytes);
            dis = MiscMethods.getDecodedStreamForStream(bis, encryptionKey.toString());
            // The length prefix comes from encodeValue; for "abc" it reads 3, and readFully then
            // takes exactly three bytes or throws EOFException if fewer remain.
            byte[] valueBytes = new byte[dis.readInt()];
            dis.readFully(valueBytes);

            bis.close();
            dis.close();

            value = new String(valueBytes, "UTF-8");

        } finally {
            if (bis != null)
                try { bis.close(); } catch (IOException ignored) {}
            if (dis != null)
                try { dis.close(); } catch (IOException ignored) {}
        }
        return value;
    }

    /**
     * Layout before the stream's own encoding is a big-endian int byte count and then the UTF-8
     * bytes, so "abc" becomes 00 00 00 03 61 62 63; the stream output is returned as hex.
     */
    private String encodeValue(final String valueToEncode) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = MiscMethods.getEncodedOutputStream(bos, encryptionKey.toString());

        try {
            // The prefix is the UTF-8 byte count, not the char count, so a two-byte character adds
            // 2, which is what readFully on the decode side expects.
            dos.writeInt(valueToEncode.getBytes("UTF-8").length);
            dos.write(valueToEncode.getBytes("UTF-8"));

            // Called before bos is read, so anything it writes to the stream is part of the
            // returned hex.
            MiscMethods.alignDataOutputStream(dos);

            byte[] encrypted = bos.toByteArray();

            return MiscMethods.bytesToHex(encrypted);
        } finally {
            try { bos.close(); } catch (IOException ignored) {}
            if (dos != null)
                try { dos.close(); } catch (IOException ignored) {}
        }
    }
    /**
     * Provides data for the key used to encrypt values stored locally on this device.
     * @return data for encryption key
     */

    private String getEncryptionKey() {
        // ANDROID_ID is used as is; only when it is null or empty is a replacement built from
        // build properties.
        String keyPar = Settings.Secure.getString(CyvaTroApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if(TextUtils.isEmpty(keyPar)) {
            // "35" followed by seven digits, each the length of a build field modulo 10; for
            // example a BRAND of "google" (6 characters) adds the digit 6.
            String m_szDevIDShort = "35" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                    Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10;

            if (Build.VERSION.SDK_INT < 26) {
                try {
                    String serial = Build.class.getField("SERIAL").get(null).toString();
                    // The UUID takes its high 64 bits from this string's int hash and its low 64
                    // bits from the serial's hash, each widened to long. The serial is read by
                    // reflection; any failure is logged and keyPar keeps the ANDROID_ID result.
                    UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
                    keyPar = new StringBuilder(deviceUuid.toString()).toString();
                } catch (Exception e) {
                    SpLog.logException(e);
                }
            }
            else {
                try {
                    // From API 26 on, the value of MiscMethods.getFirstInstalled, as a string,
                    // takes the serial's place in the same UUID construction.
                    String serial = String.valueOf(MiscMethods.getFirstInstalled());
                    UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode());
                    keyPar = new StringBuilder(deviceUuid.toString()).toString();
                } catch (Exception e) {
                    SpLog.logException(e);
                }
            }
        }
        // Can still be null or empty when ANDROID_ID was missing and the fallback threw.
        return keyPar;
    }
}
