/*
 * A spinner adapter that lists every bank account type and shows each one as a localized label.
 */
package com.cyvatro.android.identities

import android.content.Context

import com.eset.passwordmanager.R
import com.selvalix.spdb.iface.enums.SPDBBankAccountType
import com.cyvatro.android.dialogs.SpinnerDropDownAdapter

/**
 * Items come from values(), so the spinner follows the enum's declaration order.
 */
class BankAccountTypeSpinnerAdapter(context: Context) : SpinnerDropDownAdapter<SPDBBankAccountType>(context, SPDBBankAccountType.values().asList()) {

    /**
     * The when covers all four constants with no else branch, so a new constant breaks compilation
     * until it gets a label here.
     */
    override fun itemToString(accType: SPDBBankAccountType): CharSequence {
        return when (accType) {
            SPDBBankAccountType.spdb_batChecking -> context.getString(R.string.checking)
            SPDBBankAccountType.spdb_batSavings -> context.getString(R.string.savings)
            SPDBBankAccountType.spdb_batMoneyManager -> context.getString(R.string.money_manager)
            SPDBBankAccountType.spdb_batUnknown -> context.getString(R.string.unknown)
        }
    }
}
