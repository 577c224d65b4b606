/*
 * Callback that receives a finished AutofillRequest and reports its AutofillType, which
 * AutofillAPICompetitiveManager reads to decide whether to forward a result or an empty one.
 */
package com.cyvatro.android.autofill.interfaces;

import com.cyvatro.android.autofill.AutofillRequest;
import com.cyvatro.android.autofill.AutofillType;
import com.cyvatro.android.autofill.HistoryFillEvent;

public interface AutofillResponseInterface {

    void onAutoFillResult(AutofillRequest autofillRequest);

    HistoryFillEvent getHistoryFillEvent();

    AutofillType getAutofillType();
}
