package com.cyvatro.biometric.utils;

public class Utils {

    /**
     * Whether a class of that name can be loaded, e.g. a platform API that older versions or some
     * vendors lack.
     */
    public static boolean checkClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
