/*
 * Bridges native callbacks to the Android app: values and device details come from the SpcManager
 * and Device given to the constructor, local-sync events are forwarded to the manager's local sync
 * object, and nag-screen events update the app's NagScreenManager. It also reads a package id from
 * a raw resource, hands out temporary file paths in the app cache directory, and AES-encrypts or
 * decrypts buffers with the key in the app's current credentials, or with one derived from the
 * username and a new master password. The crypto methods turn failures into SpcException with code
 * 6, while getLicense, getPackageId and getTempFileName log errors and return a fallback instead.
 */
package com.cyvatro.android.spc.api.impl;

import android.content.Context;
import android.text.TextUtils;

import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.core.data.Device;
import com.cyvatro.android.core.enc.AesJavaProvider;
import com.cyvatro.android.core.enc.SpCryptoException;
import com.cyvatro.android.core.enc.SpCryptoInvalidKeyException;
import com.cyvatro.android.core.enc.SpcAesKey;
import com.cyvatro.android.core.enc.XString;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.NagScreenInfo;
import com.cyvatro.android.misc.NagScreenManager;
import com.cyvatro.android.spc.SpcManager;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.ifc.SpcJniApiInitCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.SecureRandom;

public class SpcJniApiInitCallbackImpl implements SpcJniApiInitCallback {
    public final SpcManager spcManager;
    public final Device device;
    /**
     * Used in this class only for the fallback name in getTempFileName.
     */
    public final SecureRandom random = new SecureRandom();

    public SpcJniApiInitCallbackImpl(SpcManager spcManager, Device device) {
        this.spcManager = spcManager;
        this.device = device;
    }

    @Override
    public String getSecureValue(String name) throws SpcException {
        return spcManager.getSecureValueManager().getSecureValue(name);
    }

    @Override
    public void setSecureValue(String name, String value) throws SpcException {
        spcManager.getSecureValueManager().setSecureValue(name, value);
    }

    @Override
    public String getPublicValue(String name) throws SpcException {
        return spcManager.getPublicValueManager().getPublicValue(name);
    }

    @Override
    public void setPublicValue(String name, String value) {
        spcManager.getPublicValueManager().setPublicValue(name, value);
    }

    @Override
    public String getDeviceId() throws SpcException {
        return device.getDeviceId();
    }

    @Override
    public String getDeviceName() {
        return device.getDeviceName();
    }

    @Override
    public String getClientVersion() {
        return MiscMethods.GetClientVersion();
    }

    @Override
    public String getLanguage() {
        return device.getLanguage();
    }

    @Override
    public String getOsType() {
        return device.getOsType();
    }

    @Override
    public GetLicenseCont getLicense() throws SpcException {
        // Stays empty if the lookup throws, so the caller gets an empty license rather than an
        // exception; the result's first field is always empty.
        String license = "";

        try {
            license = spcManager.getLicenseType();
        } catch (SpcException spce) {
            SpLog.logException(spce);
        }

        return new SpcJniApiInitCallback.GetLicenseCont("", license);
    }

    @Override
    public void nagScreenNotification(int nagscreenNumber, int nagscreenType, int nagscreenSize, String nagscreenState, String screenName, String screenLink) {
        NagScreenManager nagScreenManager = InjectorKt.getLegacyInjector().getNagScreenManager();

        // Lower-cased with the app locale and trimmed, so " Start " becomes "start"; a null state
        // throws NullPointerException here.
        nagscreenState = nagscreenState.toLowerCase(CyvaTroApp.getLocale()).trim();

        NagScreenInfo nagScreenInfo = new NagScreenInfo(nagscreenNumber, nagscreenType, nagscreenSize, screenName, screenLink);

        SpLog.log(nagScreenInfo.toString());

        // Only "start" and "finish" act; any other state is logged above and otherwise ignored.
        if (nagscreenState.equals("start")) {
            nagScreenManager.addNagScreen(nagScreenInfo);
        } else if (nagscreenState.equals("finish")) {
            // Removal gets a freshly built NagScreenInfo, so it matches the stored one only if
            // NagScreenInfo equality compares field values.
            nagScreenManager.removeNagScreen(nagScreenInfo);
        }
    }

    @Override
    public String getPackageId() {
        Context appContext = CyvaTroApp.getAppContext();
        try {
            // Finds the raw resource named packageid by name at run time; if it is missing,
            // getIdentifier yields 0, openRawResource throws, and the catch logs it.
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    appContext.getResources().openRawResource(
                            appContext.getResources().getIdentifier("packageid", "raw", appContext.getPackageName())), "UTF-8"));

            // first line that is not a "##" comment
            String str, line = null;
            while ((str = br.readLine()) != null) {
                // For example, lines "## build" then "abc123" yield "abc123".
                if (!str.startsWith("##")) {
                    line = str;
                    break;
                }
            }
            br.close();

            // An empty first non-comment line, or a file with only ## lines, falls through to
            // return null.
            if (!TextUtils.isEmpty(line)) {
                return line;
            }
        } catch (Exception e) {
            SpLog.logException(e);
        }

        return null;
    }

    @Override
    public void sendPacket(String productId, String partnerId, String xmlData) {
        spcManager.getLocalSync().sendPacket(productId, partnerId, xmlData);
    }

    @Override
    public void pinGenerated(String pin) {
        spcManager.getLocalSync().pinGenerated(pin);
    }

    @Override
    public ConfirmAuthContainer confirmAuth(String pubKey) {
        return spcManager.getLocalSync().confirmAuth(pubKey);
    }

    @Override
    public String getTempFileName() {
        try {
            // createTempFile reserves a unique name in the cache directory; the file is deleted at
            // once, so only its path is returned.
            File cacheFile = File.createTempFile("SPCAgent_", ".temp", CyvaTroApp.getAppContext().getCacheDir());
            String file = cacheFile.getAbsolutePath();
            cacheFile.delete();
            return file;
        } catch (Exception e) {
            SpLog.logException(e);
            // Builds the same prefix and suffix around a random int, without creating the file.
            return CyvaTroApp.getAppContext().getCacheDir().getAbsolutePath() + File.separator + "SPCAgent_" + random.nextInt() + ".temp";
        }
    }

    @Override
    public byte[] encryptWithMasterPassword(byte[] plaintext) throws SpcException {
        byte[] encryptedBytes = null;
        // The key comes from the credentials loaded right now, so decryptWithMasterPassword uses
        // the same key while those credentials stay loaded.
        SpcAesKey aesKey = CyvaTroApp.getAppContext().getSpAppManager().getSpCredentials().getSpcAesKey();
        // A fresh 16-byte IV, built the same way in the decrypt and new-password methods, so all
        // three use the same IV.
        byte[] iv = new byte[16];

        try {
            encryptedBytes = AesJavaProvider.getInstance().encryptData(aesKey.getKey(), plaintext, iv, AesJavaProvider.Padding.PKCS7);
        } catch (SpCryptoException e) {
            SpLog.logException(e);
            throw new SpcException(6, e);
        }

        return encryptedBytes;
    }

    @Override
    public byte[] decryptWithMasterPassword(byte[] ciphertext) throws SpcException {
        byte[] decryptedBytes = null;

        try {
            // The key lookup sits inside the try here, so any SpCryptoException or
            // SpCryptoInvalidKeyException it throws is mapped too.
            SpcAesKey aesKey = CyvaTroApp.getAppContext().getSpAppManager().getSpCredentials().getSpcAesKey();
            byte[] iv = new byte[16];

            decryptedBytes = AesJavaProvider.getInstance().decryptData(aesKey.getKey(), ciphertext, iv, AesJavaProvider.Padding.PKCS7);
        } catch (SpCryptoException | SpCryptoInvalidKeyException e) {
            SpLog.logException(e);
            throw new SpcException(6, e);
        }

        return decryptedBytes;
    }

    @Override
    public byte[] encryptWithNewPassword(byte[] plaintext, XString newMasterPassword) throws SpcException {
        byte[] encryptedBytes = null;
        byte[] iv = new byte[16];
        // Derives the key from the stored username and the new password rather than using the key
        // in the loaded credentials; the password leaves its XString wrapper as a plain String
        // here.
        SpcAesKey aesKey = new SpcAesKey(CyvaTroApp.getAppContext().getSpAppManager().getSpCredentials().getUsername(), newMasterPassword.toString());

        try {
            encryptedBytes = AesJavaProvider.getInstance().encryptData(aesKey.getKey(), plaintext, iv, AesJavaProvider.Padding.PKCS7);
        } catch (SpCryptoException e) {
            SpLog.logException(e);
            throw new SpcException(6, e);
        }

        return encryptedBytes;
    }
}
