/*
 * Spinner adapter that offers every SPDBPaymentMethod constant in enum declaration order and maps
 * each one to a localized label.
 */
package com.cyvatro.android.identities

import android.content.Context
import com.eset.passwordmanager.R
import com.selvalix.spdb.iface.enums.SPDBPaymentMethod
import com.cyvatro.android.dialogs.SpinnerDropDownAdapter

class PaymentMethodSpinnerAdapter(context: Context) : SpinnerDropDownAdapter<SPDBPaymentMethod>(context, SPDBPaymentMethod.values().asList()) {
    /**
     * Display order comes from values(), not from the order of these branches. The when has no
     * else branch, so a new enum constant must get a label here before the code compiles.
     */
    override fun itemToString(payment: SPDBPaymentMethod): CharSequence {
        return when (payment) {
            SPDBPaymentMethod.spdb_pmCash -> context.getString(R.string.cash)
            SPDBPaymentMethod.spdb_pmCheck -> context.getString(R.string.check)
            SPDBPaymentMethod.spdb_pmCreditCard -> context.getString(R.string.credit_card)
            SPDBPaymentMethod.spdb_pmPayPal -> context.getString(R.string.pay_pal)
            SPDBPaymentMethod.spdb_pmUnknown -> context.getString(R.string.unknown)
            SPDBPaymentMethod.spdb_pmWireTransfer -> context.getString(R.string.wire_transfer)
       }
    }
}
