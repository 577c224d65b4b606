/*
 * Pairs a platform AutofillValue with an ElementFillValue; both fields are reassignable.
 */
package com.cyvatro.android.autofill.apis.oreo

import android.view.autofill.AutofillValue

import com.cyvatro.android.autofill.fillData.ElementFillValue

class AutofillPair(var autofillValue: AutofillValue, var elementFillValue : ElementFillValue)
