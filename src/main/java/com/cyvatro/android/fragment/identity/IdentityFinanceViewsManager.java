/*
 * Drives the finance section of the identity screen: a payment-method selector and a currency
 * selector, each wrapped in a SpinnerWrapper in its own row under an expanding header.
 * onCreateView must run first, because it binds every view and adapter the other methods use.
 * updateWithIdentity then pushes stored values into the selectors, and updateViewEditable and
 * processDetailsVisibility adjust what is shown for the mode. loadIdentity reads the selections
 * back into an identity.
 */
package com.cyvatro.android.fragment.identity;

import android.view.View;
import android.widget.LinearLayout;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.enums.SPDBPaymentMethod;
import com.cyvatro.android.identities.Currencies;
import com.cyvatro.android.identities.CurrencySpinnerAdapter;
import com.cyvatro.android.identities.CurrencyWrap;
import com.cyvatro.android.identities.PaymentMethodSpinnerAdapter;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.widget.SpTextInputEditText;
import com.cyvatro.android.widget.SpTextInputLayout;

import java.util.List;

public class IdentityFinanceViewsManager extends AbstractIdentityViewsManager {

    public LinearLayout paymentLayout;
    public SpTextInputLayout paymentTitle;
    public SpTextInputEditText paymentSpinner;
    public SpinnerWrapper<SPDBPaymentMethod> paymentSpinnerWrapper;

    public LinearLayout currencyLayout;
    public SpTextInputLayout currencyTitle;
    public SpTextInputEditText currencySpinner;
    public SpinnerWrapper<CurrencyWrap> currencySpinnerWrapper;
    public List<CurrencyWrap> currencyOptions;

    public IdentityFinanceViewsManager(IdentityFragment identityFragment){
        super(identityFragment);
    }

    public void onCreateView(View identityView){
        expandingHeaderWrapper = new ExpandingHeaderWrapper(fragment.getActivity(),
                identityView.findViewById(R.id.financeCheckBox),
                (LinearLayout)identityView.findViewById(R.id.financeLayout),
                R.drawable.icon_identity_finance, R.string.finance);

        paymentLayout = identityView.findViewById(R.id.paymentLayout);
        linearLayoutList.add(paymentLayout);
        paymentTitle = identityView.findViewById(R.id.paymentTitle);
        paymentSpinner = identityView.findViewById(R.id.paymentSpinner);
        paymentSpinnerWrapper = new SpinnerWrapper<>(paymentLayout, paymentTitle, paymentSpinner);
        paymentSpinnerWrapper.setAdapter(new PaymentMethodSpinnerAdapter(fragment.getContext()));

        currencyLayout = identityView.findViewById(R.id.currencyLayout);
        linearLayoutList.add(currencyLayout);
        currencyTitle = identityView.findViewById(R.id.currencyTitle);
        currencySpinner = identityView.findViewById(R.id.currencySpinner);
        currencySpinnerWrapper = new SpinnerWrapper<>(currencyLayout, currencyTitle, currencySpinner);

        // The option list is kept in a field because updateWithIdentity searches it for the stored
        // currency after the adapter is built.
        currencyOptions = Currencies.INSTANCE.getCurrencyOptions(fragment.getContext());
        currencySpinnerWrapper.setAdapter(new CurrencySpinnerAdapter(fragment.getContext(), currencyOptions));
    }

    public void updateWithIdentity(Identity identity){
        // A missing payment method is shown as spdb_pmUnknown, which updateViewEditable later
        // treats as empty and hides in read-only mode.
        if(identity.getPayMethod() != null){
            paymentSpinnerWrapper.setValue(identity.getPayMethod());
        }else{
            paymentSpinnerWrapper.setValue(SPDBPaymentMethod.spdb_pmUnknown);
        }

        // Starts from the first option so the selector always holds a value, which requires a
        // non-empty option list. The loop compares keys ignoring case, so a stored "abc" selects
        // an option keyed "ABC"; it has no break, so the last match wins.
        currencySpinnerWrapper.setValue(currencyOptions.get(0));
        if (IdentityFieldUtils.isNotEmpty(identity.getCurrency())) {
            for (CurrencyWrap cw : currencyOptions) {
                if (identity.getCurrency().equalsIgnoreCase(cw.getKey())) {
                    currencySpinnerWrapper.setValue(cw);
                }
            }
            // The currency row is shown only when the identity has a currency. Read-only mode in
            // updateViewEditable does not change this again.
            currencyLayout.setVisibility(View.VISIBLE);
        }else{
            currencyLayout.setVisibility(View.GONE);
        }
    }

    public void updateViewEditable(boolean isEditable){
        expandingHeaderWrapper.setEditable(isEditable);

        paymentSpinnerWrapper.setEditable(isEditable);
        currencySpinnerWrapper.setEditable(isEditable);

        if(isEditable){ //TODO: simplify this; there no need to check isEditable or distinguish between editable/details they can be the same - if we want to hide empty field in detail mode just use add ".visibility = View.GONE" to them on edit mode
            //TODO: make one method and send everything as vars int/invisible etc.
            IdentityFieldUtils.setAlwaysPresent(paymentLayout);
            IdentityFieldUtils.setAlwaysPresent(currencyLayout);
        }else{
            // In read-only mode only the payment row is decided here, hidden when the selection is
            // spdb_pmUnknown; the currency row keeps the visibility set in updateWithIdentity.
            if(paymentSpinnerWrapper.getValue() != SPDBPaymentMethod.spdb_pmUnknown) {
                paymentLayout.setVisibility(View.VISIBLE);
            }else{
                paymentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Feeds both selector rows into one result so the header can react to how many are visible.
     * Call after updateViewEditable, so the rows already have their final visibility.
     */
    public void processDetailsVisibility(){
        IdentityFieldUtils.ProcessDetailsVisibilityResult res = new IdentityFieldUtils.ProcessDetailsVisibilityResult();
        paymentSpinnerWrapper.processDetailsVisibility(res);
        currencySpinnerWrapper.processDetailsVisibility(res);
        expandingHeaderWrapper.updateFromFields(res);
    }

    /**
     * Works on the object returned by cloneSPItem, so no setter is called on the argument. The
     * currency key comes from the current selection even when the row is hidden, so an identity
     * that had no currency gets the first option's key.
     */
    public Identity loadIdentity(Identity identity){
        identity = (Identity) identity.cloneSPItem();

        identity.setPayMethod(paymentSpinnerWrapper.getValue());
        identity.setCurrency(currencySpinnerWrapper.getValue().getKey());

        return identity;
    }
}
