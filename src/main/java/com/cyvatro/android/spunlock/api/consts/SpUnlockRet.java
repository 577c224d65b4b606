/*
 * Integer result codes of the unlock API: OK is 0, and codes 1 through 12 name the other outcomes.
 * SpUnlockException carries one of them.
 */
package com.cyvatro.android.spunlock.api.consts;

public class SpUnlockRet {
    public static final int OK = 0;
    public static final int FALSE = 1;
    public static final int FAIL = 2;
    /**
     * SpUnlockException's message-only constructor dumps every thread's stack for PROCESSING; the
     * two Throwable constructors do so for FALSE.
     */
    public static final int PROCESSING = 3;
    public static final int INVALID_PARAM = 4;
    public static final int TFA_ALREADY_SET = 5;
    public static final int TFA_NOT_SET = 6;
    public static final int TFA_INVALID_REQUEST = 7;
    public static final int TFA_BYPASS_LIMIT_EXCEEDED = 8;
    public static final int NOT_AUTHORIZED = 9;
    public static final int NO_CONNECTION = 10;
    public static final int TFA_CODE_LIMIT_EXCEEDED = 11;
    public static final int INCOMPATIBLE_FILE = 12;

}
