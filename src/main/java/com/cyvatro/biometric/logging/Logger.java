package com.cyvatro.biometric.logging;

/**
 * Receives the messages of the biometric code; the app passes its own in
 * BiometricPromptCompat.init. Every method may be called on any thread.
 */
public interface Logger {

    void log(String... message);

    void logError(String... message);

    void logException(Throwable t);

    void logException(Throwable t, String... message);
}
