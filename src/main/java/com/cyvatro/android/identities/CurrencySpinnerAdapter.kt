/*
 * Adapts a list of CurrencyWrap items for SpinnerDropDownAdapter, turning each item into text
 * through its name alone.
 */
package com.cyvatro.android.identities

import android.content.Context
import com.cyvatro.android.dialogs.SpinnerDropDownAdapter

/**
 * Simple spinner dropdown adapter for currencies
 */
class CurrencySpinnerAdapter(context: Context, currencies: List<CurrencyWrap>) :
    SpinnerDropDownAdapter<CurrencyWrap>(context, currencies) {
    /**
     * The nullable key is not used here, so items with equal names give the same text.
     */
    override fun itemToString(item: CurrencyWrap): CharSequence = item.name
}
