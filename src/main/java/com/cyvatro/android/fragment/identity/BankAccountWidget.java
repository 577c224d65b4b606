/*
 * Builds and drives the form for one identity bank account from a plain class that borrows a host
 * activity. createView inflates the layout and binds every field, then setBankAccount stores the
 * model and fills the fields from it. updateViewEditable switches the form between read-only and
 * edit mode, and loadSPItem reads the form back into a clone of the stored account. saveSPItem
 * validates that clone, writes it through the SPDB manager and syncs the item manager, while
 * isUnsavedChangesExists compares the stored account with a fresh loadSPItem copy. createView must
 * run before setBankAccount, updateViewEditable or setOnDeleteClickListener, because those use the
 * view fields it assigns.
 */
package com.cyvatro.android.fragment.identity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.selvalix.spdb.iface.enums.SPDBBankAccountType;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.fragment.SPItemFragment;
import com.cyvatro.android.fragment.SaveSpItemTools;
import com.cyvatro.android.identities.BankAccountTypeSpinnerAdapter;
import com.cyvatro.android.misc.ClipboardUtils;
import com.cyvatro.android.misc.CompareUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.PhoneNumberFormatter;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.model.id.IdentityBankAccount;
import com.cyvatro.android.widget.SpTextInputEditText;
import com.cyvatro.android.widget.SpTextInputLayout;

public class BankAccountWidget {
    public final FragmentActivity activity;

    /**
     * The account last passed to setBankAccount. Edits never write into it, because loadSPItem
     * works on a clone, so it stays the baseline that isUnsavedChangesExists compares against.
     * saveSPItem does not replace it either.
     */
    public IdentityBankAccount bankAccount;

    public SimpleExpandingHeaderWrapper expandingHeaderWrapper;

    public Button deleteButton;

    public LinearLayout headerViewLayout;
    public TextView nameView;

    public LinearLayout headerEditLayout;
    public EditText nameEdit;

    public LinearLayout bankLayout;
    public SpTextInputLayout bankTitle;
    public SpTextInputEditText bankEdit;

    public LinearLayout accNumLayout;
    public SpTextInputEditText accNumEdit;

    public LinearLayout typeLayout;
    public SpTextInputLayout typeTitle;
    public SpTextInputEditText typeSpinner;
    /**
     * Holds the selected account type. Its value is only read back by loadSPItem while typeLayout
     * is visible.
     */
    public SpinnerWrapper<SPDBBankAccountType> typeSpinnerWrapper;

    public LinearLayout routingNumLayout;
    public SpTextInputLayout routingNumTitle;
    public SpTextInputEditText routingNumEdit;

    public LinearLayout branchLayout;
    public SpTextInputLayout branchTitle;
    public SpTextInputEditText branchEdit;

    public LinearLayout phoneLayout;
    public SpTextInputLayout phoneTitle;
    public SpTextInputEditText phoneEdit;

    public LinearLayout addressLayout;
    public SpTextInputLayout addressTitle;
    public SpTextInputEditText addressEdit;

    public LinearLayout swiftLayout;
    public SpTextInputLayout swiftTitle;
    public SpTextInputEditText swiftEdit;

    public LinearLayout ownerLayout;
    public SpTextInputLayout ownerTitle;
    public SpTextInputEditText ownerEdit;

    public LinearLayout pinLayout;
    public SpTextInputEditText pinEdit;

    /**
     * The copy buttons' visibility is set by setVisibleWhenReadOnly in updateViewEditable.
     */
    public View copyNumber;
    public View copyPin;

    public BankAccountWidget(FragmentActivity activity) {
        this.activity = activity;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Returns the activity itself typed as Activity. Calls written as
     * getResources().getString(...) therefore resolve to Activity.getString and not to a Resources
     * object.
     */
    public final Activity getResources() {
        return activity;
    }

    public final String getString(int resId) {
        return activity.getString(resId);
    }

    /**
     * saveSPItem posts every snackbar through this, so they reach the UI thread whichever thread
     * the save runs on.
     */
    public final void runOnUi(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    /**
     * deleteButton is null until createView has run, so this must be called after it.
     */
    public void setOnDeleteClickListener(View.OnClickListener deleteClickListener) {
        deleteButton.setOnClickListener(deleteClickListener);
    }

    /**
     * Same object as getBankAccount. The other methods use it as the unedited baseline.
     */
    public final IdentityBankAccount getSPItem() {
        return bankAccount;
    }

    public IdentityBankAccount getBankAccount() {
        return bankAccount;
    }

    /**
     * Calling this before createView would dereference null view fields inside updateWithSPItem.
     */
    public void setBankAccount(IdentityBankAccount account) {
        this.bankAccount = account;

        updateWithSPItem(account);
    }

    /**
     * The layout is inflated with attachToRoot false, so the caller must add the returned view
     * itself. The expanding wrapper uses headerViewLayout as its header and bankAccountLayout as
     * the collapsible body. Each long-click copy listener gets the field's own label string.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.bank_account_widget, container, false);

        expandingHeaderWrapper = new SimpleExpandingHeaderWrapper(getActivity(),
                layout.findViewById(R.id.headerViewLayout),
                (LinearLayout)layout.findViewById(R.id.bankAccountLayout));

        deleteButton = layout.findViewById(R.id.deleteButton);

        headerViewLayout = layout.findViewById(R.id.headerViewLayout);
        nameView = layout.findViewById(R.id.nameView);
        headerEditLayout = layout.findViewById(R.id.headerEditLayout);
        nameEdit = layout.findViewById(R.id.nameEditText);
        bankLayout = layout.findViewById(R.id.bankLayout);
        bankTitle = layout.findViewById(R.id.bankTitle);
        bankEdit = layout.findViewById(R.id.bankEdit);
        bankEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.bank)));
        accNumLayout = layout.findViewById(R.id.numberLayout);
        accNumEdit = layout.findViewById(R.id.numberEdit);
        accNumEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.number)));
        typeLayout = layout.findViewById(R.id.typeLayout);
        typeTitle = layout.findViewById(R.id.typeTitle);
        typeSpinner = layout.findViewById(R.id.typeSpinner);
        // The type picker is an input field wrapped with its row and title, so visibility, value
        // and editability can be handled as a unit.
        typeSpinnerWrapper = new SpinnerWrapper<>(typeLayout, typeTitle, typeSpinner);
        typeSpinnerWrapper.setAdapter(new BankAccountTypeSpinnerAdapter(getActivity()));
        routingNumLayout = layout.findViewById(R.id.routingNumLayout);
        routingNumTitle = layout.findViewById(R.id.routingNumTitle);
        routingNumEdit = layout.findViewById(R.id.routingNumEdit);
        routingNumEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.routing_number)));
        branchLayout = layout.findViewById(R.id.branchLayout);
        branchTitle = layout.findViewById(R.id.branchTitle);
        branchEdit = layout.findViewById(R.id.branchEdit);
        branchEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.branch)));
        phoneLayout = layout.findViewById(R.id.phoneLayout);
        phoneTitle = layout.findViewById(R.id.phoneTitle);
        phoneEdit = layout.findViewById(R.id.phoneEdit);
        // Added before any value is set, so the text that updateWithSPItem writes into the phone
        // field also passes through the formatter.
        phoneEdit.addTextChangedListener(new PhoneNumberFormatter());
        phoneEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.phone)));
        addressLayout = layout.findViewById(R.id.addressLayout);
        addressTitle = layout.findViewById(R.id.addressTitle);
        addressEdit = layout.findViewById(R.id.addressEdit);
        addressEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.address)));
        swiftLayout = layout.findViewById(R.id.swiftLayout);
        swiftTitle = layout.findViewById(R.id.swiftTitle);
        swiftEdit = layout.findViewById(R.id.swiftEdit);
        swiftEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.swift)));
        ownerLayout = layout.findViewById(R.id.ownerLayout);
        ownerTitle = layout.findViewById(R.id.ownerTitle);
        ownerEdit = layout.findViewById(R.id.ownerEdit);
        ownerEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.owner)));
        pinLayout = layout.findViewById(R.id.pinLayout);
        pinEdit = layout.findViewById(R.id.pinEdit);
        pinEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.pin)));

        copyNumber = layout.findViewById(R.id.copyNumberButton);
        copyPin = layout.findViewById(R.id.copyPinButton);

        // Both copy buttons read the field's current text, not the stored model, so unsaved edits
        // are what reach the clipboard.
        copyNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardUtils.copy(accNumEdit.getText().toString(), getActivity());
            }
        });

        copyPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardUtils.copy(pinEdit.getText().toString(), getActivity());
            }
        });

        return layout;
    }

    /**
     * Each text field goes to IdentityFieldUtils.updateTextDetail together with its row layout.
     * The account type gets its own handling: a null type is shown as spdb_batUnknown with the row
     * hidden. Row visibility then serves as the marker that loadSPItem uses to write null back.
     */
    public void updateWithSPItem(IdentityBankAccount account) {
        nameEdit.setText(account.getName());
        nameView.setText(account.getName());
        IdentityFieldUtils.updateTextDetail(account.getBank(), bankEdit, bankLayout);
        IdentityFieldUtils.updateTextDetail(account.getAccountNumber(), accNumEdit, accNumLayout);
        // Example: an account with no type leaves typeLayout GONE. loadSPItem then stores null
        // instead of spdb_batUnknown, so the account is not reported as changed.
        if(account.getAccountType() != null) {
            typeSpinnerWrapper.setValue(account.getAccountType());
            typeLayout.setVisibility(View.VISIBLE);
        } else {
            typeSpinnerWrapper.setValue(SPDBBankAccountType.spdb_batUnknown);
            typeLayout.setVisibility(View.GONE);
        }
        IdentityFieldUtils.updateTextDetail(account.getRoutingNumber(), routingNumEdit, routingNumLayout);
        IdentityFieldUtils.updateTextDetail(account.getBranch(), branchEdit, branchLayout);
        IdentityFieldUtils.updateTextDetail(account.getPhone(), phoneEdit, phoneLayout);
        IdentityFieldUtils.updateTextDetail(account.getAddress(), addressEdit, addressLayout);
        IdentityFieldUtils.updateTextDetail(account.getSwift(), swiftEdit, swiftLayout);
        IdentityFieldUtils.updateTextDetail(account.getAccountOwner(), ownerEdit, ownerLayout);
        IdentityFieldUtils.updateTextDetail(account.getPin(), pinEdit, pinLayout);
    }

    /**
     * The account number and PIN fields are toggled directly, with no title. The other text fields
     * go through setTextFieldEditable with their title.
     */
    public void updateViewEditable(boolean editable) {
        IdentityFieldUtils.setVisibleWhenReadOnly(copyNumber, editable);
        IdentityFieldUtils.setVisibleWhenReadOnly(copyPin, editable);

        IdentityFieldUtils.setVisibleWhenEditable(headerEditLayout, editable);
        IdentityFieldUtils.setTextFieldEditable(bankTitle, bankEdit, editable);
        accNumEdit.setEditable(editable);
        typeSpinnerWrapper.setEditable(editable);
        IdentityFieldUtils.setTextFieldEditable(routingNumTitle, routingNumEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(branchTitle, branchEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(phoneTitle, phoneEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(addressTitle, addressEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(swiftTitle, swiftEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(ownerTitle, ownerEdit, editable);
        pinEdit.setEditable(editable);

        // In edit mode the account number, bank and owner rows are forced present through
        // setAlwaysPresent. The delete button shows only when editing an account whose isNew() is
        // false; it is hidden in read-only mode.
        if(editable) {
            IdentityFieldUtils.setAlwaysPresent(accNumLayout);
            IdentityFieldUtils.setAlwaysPresent(bankLayout);
            IdentityFieldUtils.setAlwaysPresent(ownerLayout);

            if(getSPItem().isNew()) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Saves a clone built by loadSPItem. An empty name goes to throwValidationError before any
     * storage call. Result messages are shown as snackbars, and the returned object is a fresh
     * load from storage where one was made.
     */
    public IdentityBankAccount saveSPItem(SaveSpItemTools tools) throws SPItemFragment.SaveSpItemException {
        SPDBManager spdbManager = tools.spdbManager;
        IdentityBankAccount identityBankAccount = loadSPItem();

        if(TextUtils.isEmpty(identityBankAccount.getName())) {
            SPItemFragment.throwValidationError(getResources().getString(R.string.provide_name_for_bank_account));
        }

        // New account: the id from insertBankAccount is set on the clone before
        // saveBankAccountDetails, so the details are written against the new row. If only the
        // details step fails, an error snackbar is shown, but the record is still reloaded, added
        // to the item manager and returned.
        if(identityBankAccount.isNew()) {
            try {
                long id = spdbManager.insertBankAccount(identityBankAccount);
                identityBankAccount.setId(id);
                try {
                    spdbManager.saveBankAccountDetails(identityBankAccount);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.bank_account_created), false, SpDialogs.ToastStyle.SUCCESS);
                        }
                    });
                } catch (SpdbRetValException e) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.could_not_save_bank_account_details), false, SpDialogs.ToastStyle.ERROR);
                        }
                    });
                }

                // reload
                IdentityBankAccount created = spdbManager.loadBankAccountById(id);
                // add to spItemManager
                tools.spItemManager.addIdentityBankAccount(created);
                return created;
            } catch (SpdbRetValException e) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.could_not_create_bank_account), false, SpDialogs.ToastStyle.ERROR);
                    }
                });
            }
        } else {
            // Existing account: updateBankAccount runs first, then the details. A failure in the
            // details step alone still reloads the record, updates the item manager and returns
            // it.
            try {
                spdbManager.updateBankAccount(identityBankAccount);
                try {
                    spdbManager.saveBankAccountDetails(identityBankAccount);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.bank_account_saved), false, SpDialogs.ToastStyle.SUCCESS);
                        }
                    });
                } catch (SpdbRetValException e) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.could_not_save_bank_account_details), false, SpDialogs.ToastStyle.ERROR);
                        }
                    });
                }

                // reload
                IdentityBankAccount found = spdbManager.loadBankAccountById(identityBankAccount.getId());
                // update in spItemManager
                tools.spItemManager.updateIdentityBankAccount(found);

                return found;
            } catch (SpdbRetValException e) {
                // reload
                IdentityBankAccount found = spdbManager.loadBankAccountById(identityBankAccount.getId());
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.could_not_save_bank_account_details), false, SpDialogs.ToastStyle.ERROR);
                    }
                });
                return found;
            }
        }
        // Only the create branch reaches this line, after its catch has run.
        return identityBankAccount;
    }

    /**
     * Works on a clone so the held account stays untouched. Text fields are copied as typed, so an
     * empty field becomes an empty string. The type is taken from the picker only while its row is
     * visible, and is null otherwise.
     */
    public IdentityBankAccount loadSPItem() {
        IdentityBankAccount identityBankAccount = (IdentityBankAccount) getSPItem().cloneSPItem();

        identityBankAccount.setName(nameEdit.getText().toString());
        identityBankAccount.setBank(bankEdit.getText().toString());
        identityBankAccount.setAccountNumber(accNumEdit.getText().toString());
        if(typeLayout.getVisibility() == View.VISIBLE) {
            identityBankAccount.setAccountType(typeSpinnerWrapper.getValue());
        } else {
            identityBankAccount.setAccountType(null);
        }
        identityBankAccount.setRoutingNumber(routingNumEdit.getText().toString());
        identityBankAccount.setBranch(branchEdit.getText().toString());
        identityBankAccount.setPhone(phoneEdit.getText().toString());
        identityBankAccount.setAddress(addressEdit.getText().toString());
        identityBankAccount.setSwift(swiftEdit.getText().toString());
        identityBankAccount.setAccountOwner(ownerEdit.getText().toString());
        identityBankAccount.setPin(pinEdit.getText().toString());

        return identityBankAccount;
    }

    /**
     * The account type is checked on its own first, with a null-tolerant equality, so null against
     * any set type counts as a change. The remaining fields are then left to compareTwoSPItems.
     */
    public boolean isUnsavedChangesExists() {
        IdentityBankAccount originalBankAccount = getSPItem();
        IdentityBankAccount currentBankAccount = loadSPItem();
        if(!CompareUtils.nullableObjectEquals(originalBankAccount.getAccountType(), currentBankAccount.getAccountType()))
            return true;

        return !CompareUtils.compareTwoSPItems(originalBankAccount, currentBankAccount);
    }
}
