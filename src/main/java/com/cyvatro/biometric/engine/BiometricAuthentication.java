package com.cyvatro.biometric.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cyvatro.biometric.utils.ContextProvider;

import java.util.ArrayList;
import java.util.List;

public class BiometricAuthentication {

    /**
     * The kinds of biometric sensor the device declares (FINGERPRINT, FACE, IRIS); empty when
     * there are none or before BiometricPromptCompat.init.
     */
    public static List<String> getAvailableBiometrics() {
        List<String> available = new ArrayList<>();
        Context context = ContextProvider.getContext();
        if (context == null) {
            return available;
        }
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            available.add("FINGERPRINT");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (pm.hasSystemFeature(PackageManager.FEATURE_FACE)) {
                available.add("FACE");
            }
            if (pm.hasSystemFeature(PackageManager.FEATURE_IRIS)) {
                available.add("IRIS");
            }
        }
        return available;
    }
}
