/*
 * Lists CountryWrap items in a spinner drop-down and labels each row with the item's display name
 * instead of its key.
 */
package com.cyvatro.android.identities

import android.content.Context
import com.cyvatro.android.dialogs.SpinnerDropDownAdapter

class CountrySpinnerAdapter(context: Context, countries: List<CountryWrap>) : SpinnerDropDownAdapter<CountryWrap>(context, countries) {
    override fun itemToString(item: CountryWrap): CharSequence = item.name
}
