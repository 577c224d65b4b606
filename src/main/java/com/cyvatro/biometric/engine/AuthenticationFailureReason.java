package com.cyvatro.biometric.engine;

/**
 * Why a biometric authentication ended without success (a cancellation is reported apart).
 */
public enum AuthenticationFailureReason {
    /** No usable sensor, or the sensor cannot be used now. */
    HARDWARE_UNAVAILABLE,
    /** The sensor works but nothing is enrolled. */
    NO_BIOMETRICS_REGISTERED,
    /** Too many failed attempts; the sensor is locked for a while. */
    LOCKED_OUT,
    /** No biometric was presented in time. */
    TIMEOUT,
    /** The sensor could not read the biometric or ran out of space. */
    SENSOR_FAILED,
    /** Any other error the platform reports. */
    UNKNOWN
}
