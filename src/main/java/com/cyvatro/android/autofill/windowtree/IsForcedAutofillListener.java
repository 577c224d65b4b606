/*
 * Callback with one no-argument notification, onDetected.
 */
package com.cyvatro.android.autofill.windowtree;

public interface IsForcedAutofillListener {
    void onDetected();
}
