package com.cyvatro.android.spc.api.consts;

public class SpcbError
{
    /**
     * GENERAL_ERROR and UNSUPPORTED_PROTOCOL_VERSION share 1 and 3 with SpcLsCode.UnknownError and
     * UnsupportedSPCBProtocol.
     */
    public static final int GENERAL_ERROR = 1;
    public static final int UNSUPPORTED_PROTOCOL_VERSION = 3;
    public static final int BATCH_COMMAND_FAILED = 5;

    public static final int COMPONENT_UPDATE_NOT_FOUND = 4;

    public static final int NOT_AUTHORIZED = 1001;
    public static final int DEVICE_UNAUTHORIZED = 1002;
    public static final int CLIENT_TIME_INVALID = 1003;
    public static final int ACCOUNT_EXPIRED = 1004;
    public static final int ACCOUNT_NOT_FOUND = 1006;
    public static final int TOKEN_NOT_EXISTS = 1007;
    public static final int TOKEN_ALREADY_EXISTS = 1008;

    public static final int USERNAME_ALREADY_EXISTS = 2001;
    public static final int USERNAME_FORMAT_INVALID = 2002;
    /**
     * Same value as USERNAME_FORMAT_INVALID (2002). A switch cannot list both as case labels, and
     * the number alone cannot tell the two apart.
     */
    public static final int EMAIL_FORMAT_INVALID = 2002;
    public static final int PASSWORD_FORMAT_INVALID = 2011;

    /**
     * 4001 to 4003 match SpcLsCode's PIN codes by value. No constant here has the value 4004.
     */
    public static final int NOT_ACCEPTING_NEW_DEVICES = 4001;
    public static final int EMAIL_AUTHORIZATION_REQUIRED = 4002;
    public static final int INVALID_PIN = 4003;
    /**
     * Equals SpcLsCode.AlreadyAuthorized_Obsolete, not AlreadyAuthorized (14005).
     */
    public static final int DEVICE_ALREADY_AUTHORIZED = 4005;

    // 2022 Invalid PID (Device ID)
    public static final int PID_INVALID = 2022;
    // 2023 PID already used (Device ID)
    public static final int PID_ALREADY_USED = 2023;
    // 2024 PID already accepted by SPCB
    public static final int PID_ALREADY_ACCEPTED = 2024;
    // 2025 Not applicable PID (Device ID)
    public static final int PID_NOT_COMPATIBLE = 2025;

    // 5001 Invalid Authentication Provider
    public static final int TFA_INVALID_AUTH_PROVIDER = 5001;
    // 5002 2FA Already Enabled
    public static final int TFA_ALREADY_SET = 5002;
    // 5003 2FA not enabled
    public static final int TFA_NOT_SET = 5003;
    // 5004 2FA UNAUTHORIZED
    public static final int TFA_NOT_AUTHORIZED = 5004;
    // 5005 2FA Pair Request Limit Exceeded.
    public static final int TFA_PAIR_REQUEST_LIMIT_EXCEEDED = 5005;
    // 5006 2FA Invalid Bypass Code Request
    public static final int TFA_BYPASS_INVALID_REQUEST = 5006;
    // 5007 2FA Bypass Request Limit Exceeded
    public static final int TFA_BYPASS_REQUEST_LIMIT_EXCEEDED = 5007;
    // 5008 Invalid 2FA key
    public static final int TFA_INVALID_KEY = 5008;
}
