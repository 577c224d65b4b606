/*
 * Spinner adapter that offers every SPDBMStatus constant in enum declaration order and turns each
 * one into a localized label.
 */
package com.cyvatro.android.identities

import android.content.Context
import com.eset.passwordmanager.R
import com.selvalix.spdb.iface.enums.SPDBMStatus
import com.cyvatro.android.dialogs.SpinnerDropDownAdapter

class MaritalStatusSpinnerAdapter(context: Context) : SpinnerDropDownAdapter<SPDBMStatus>(context, SPDBMStatus.values().asList()) {
    /**
     * The when has no else branch, so adding a constant to SPDBMStatus breaks compilation until it
     * gets a label here.
     */
    override fun itemToString(status: SPDBMStatus): CharSequence {
        return when (status) {
            SPDBMStatus.spdb_msDivorced -> context.getString(R.string.divorced)
            SPDBMStatus.spdb_msMarried -> context.getString(R.string.married)
            SPDBMStatus.spdb_msSingle -> context.getString(R.string.single)
            SPDBMStatus.spdb_msWidowed -> context.getString(R.string.widowed)
            SPDBMStatus.spdb_msUnknown -> context.getString(R.string.unknown)
       }
    }
}
