/*
 * Reads, from the encrypted "InScreenSettings" preferences, whether an in-screen scanner was
 * detected, returning false when the value was never stored.
 */
package com.cyvatro.biometric.utils.inscreen;

import com.cyvatro.biometric.utils.ContextProvider;
import com.cyvatro.biometric.utils.cryptostorage.SharedPreferencesCryptoWrapper;

public class InScreen {

    public static boolean getInScreenScannerDetected() {
        return new SharedPreferencesCryptoWrapper(ContextProvider.getContext(), "InScreenSettings").getBoolean("isInScreenScannerDetected", false);
    }
}
