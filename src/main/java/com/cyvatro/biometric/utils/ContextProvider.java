package com.cyvatro.biometric.utils;

import android.content.Context;

/**
 * Holds the application context that BiometricPromptCompat.init was given, for the biometric code
 * that has no context of its own.
 */
public class ContextProvider {

    private static volatile Context context;

    public static void setContext(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /**
     * @return the application context, or null before init
     */
    public static Context getContext() {
        return context;
    }
}
