/*
 * One-method callback interface; callers notify an implementation through serviceEnabled().
 */
package com.cyvatro.android.autofill.interfaces;

public interface AutofillSettingsFinished {
    void serviceEnabled();
}
