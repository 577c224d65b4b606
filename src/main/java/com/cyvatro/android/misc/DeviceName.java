/*
 * Returns the device model name from AndroidModel.getHumanReadableModel.
 */
package com.cyvatro.android.misc;

import com.cyvatro.biometric.utils.AndroidModel;

public class DeviceName {
    public static String getDeviceName() {
        return AndroidModel.getHumanReadableModel();
    }
}
