/*
 * Holds the construction time in epoch milliseconds, which AutofillAPICompetitiveManager compares
 * against its 750 ms window.
 */
package com.cyvatro.android.autofill.legacy;

import com.cyvatro.android.autofill.AutofillType;

public class AutofillAPI {
    public long time;

    public AutofillAPI(final AutofillType autofillType) {
        this.time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }
}
