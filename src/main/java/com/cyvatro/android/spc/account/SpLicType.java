/*
 * Maps licence type codes to constants and back. toString returns the lowercase code, so
 * fromString(t.toString()) yields t.
 */
package com.cyvatro.android.spc.account;

public enum SpLicType {
    TRIAL("trial"),
    FREE("free"),
    PRO("pro"),
    NFR("nfr"),
    OEM("oem");

    public final String licType;

    SpLicType(String licType) {
        this.licType = licType;
    }

    @Override
    public String toString() {
        return this.licType;
    }

    public static final SpLicType fromString(final String licTypeString) {
        // Unknown codes return null, and a null argument makes the String switch throw
        // NullPointerException.
        switch (licTypeString) {
            case "trial": return TRIAL;
            case "free": return FREE;
            case "pro": return PRO;
            case "nfr": return NFR;
            case "oem": return OEM;
            default: return null;
        }
    }
}
