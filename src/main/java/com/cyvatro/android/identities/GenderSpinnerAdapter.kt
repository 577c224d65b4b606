/*
 * Feeds every SPDBGender constant, in declaration order, to SpinnerDropDownAdapter and maps each
 * one to a string resource.
 */
package com.cyvatro.android.identities

import android.content.Context
import com.eset.passwordmanager.R
import com.selvalix.spdb.iface.enums.SPDBGender
import com.cyvatro.android.dialogs.SpinnerDropDownAdapter
import java.util.Arrays

class GenderSpinnerAdapter(context: Context) :
    SpinnerDropDownAdapter<SPDBGender>(context, Arrays.asList(*SPDBGender.values())) {
    /**
     * No else branch is needed because the when covers all three constants; a new SPDBGender value
     * breaks compilation until it is mapped here.
     */
    override fun itemToString(gender: SPDBGender): String = when (gender) {
        SPDBGender.spdb_grFemale -> context.getString(R.string.female)
        SPDBGender.spdb_grMale -> context.getString(R.string.male)
        SPDBGender.spdb_grUnknown -> context.getString(R.string.unknown)
    }
}
