package com.cyvatro.biometric.utils;

import android.os.Build;
import android.text.TextUtils;

public class AndroidModel {

    /**
     * Manufacturer and model for people to read, e.g. "Google Pixel 4a"; the manufacturer is not
     * repeated when the model already starts with it ("Samsung SM-G960F").
     */
    public static String getHumanReadableModel() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim();
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        if (TextUtils.isEmpty(manufacturer)) {
            return capitalize(model);
        }
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + (model.isEmpty() ? "" : " " + model);
    }

    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        char first = s.charAt(0);
        return Character.isUpperCase(first) ? s : Character.toUpperCase(first) + s.substring(1);
    }
}
