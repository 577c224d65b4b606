/*
 * Adapts a list of LanguageWrap items for SpinnerDropDownAdapter and turns each into text by its
 * name, ignoring the key.
 */
package com.cyvatro.android.identities

import android.content.Context
import com.cyvatro.android.dialogs.SpinnerDropDownAdapter

class LanguageWrapDropDownAdapter(context: Context, languages: List<LanguageWrap>) :
    SpinnerDropDownAdapter<LanguageWrap>(context, languages) {
    override fun itemToString(item: LanguageWrap): CharSequence = item.name
}
