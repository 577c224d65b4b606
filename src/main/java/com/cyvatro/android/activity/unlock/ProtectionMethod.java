/*
 * Unlock protection options, each with a fixed English label and a string resource id used for
 * display.
 */
package com.cyvatro.android.activity.unlock;

import com.eset.passwordmanager.R;

public enum  ProtectionMethod {
    MASTERPASSWORD("Master password", R.string.enable_mp_protection),
    DISABLED("Disabled", R.string.never),
    PIN("PIN", R.string.enable_pin_protection),
    LOCKPATTERN("Lock pattern", R.string.enable_lockpattern_protection),
    FINGERPRINT("Fingerprint", R.string.enable_fingerprint_protection);

    /**
     * This label differs from the enum constant name that name() returns: for LOCKPATTERN, name()
     * gives "LOCKPATTERN" while this field holds "Lock pattern".
     */
    public final String name;
    public final int nameStringId;

    ProtectionMethod(String name, int stringId) {
        this.name = name;
        this.nameStringId = stringId;
    }

    public String getName() {
        return name;
    }

    public int getNameStringId() {
        return nameStringId;
    }
}
