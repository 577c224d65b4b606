/*
 * Records whether a forced autofill was ever reported: onDetected sets the flag and nothing in
 * this class clears it, so isForcedAuth stays true afterwards.
 */
package com.cyvatro.android.autofill.legacy;

import com.cyvatro.android.autofill.windowtree.IsForcedAutofillListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class IsForcedAuthDetector implements IsForcedAutofillListener {

    public AtomicBoolean isDetected = new AtomicBoolean(false);

    public boolean isForcedAuth() {
        return isDetected.get();
    }

    @Override
    public void onDetected() {
        isDetected.set(true);
    }
}
