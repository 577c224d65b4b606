/*
 * Receives the original response interface together with the AutofillRequest that
 * LegacyAutofillEngine.cleanup builds.
 */
package com.cyvatro.android.autofill.legacy;

import com.cyvatro.android.autofill.AutofillRequest;
import com.cyvatro.android.autofill.interfaces.AutofillResponseInterface;

public interface OnRequestFinished {
    void onFinished(AutofillResponseInterface autofillResponseInterface, AutofillRequest autofillRequest);
}
