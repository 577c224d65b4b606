/*
 * Binds one stored credit card to an inflated form so it can be viewed, edited, copied from and
 * saved back. createView must run first: it inflates the layout, keeps every view in a public
 * field and wires the copy buttons, date pickers, phone formatters and card-number formatter.
 * setCreditCard then fills the views from the model, and updateViewEditable switches the same
 * views between read mode and edit mode. loadSPItem rebuilds a card from what the views currently
 * show, and both saveSPItem (insert or update, then reload) and isUnsavedChangesExists (compare
 * with the stored card) start from it. The expiration and validFrom fields hold the picked dates
 * apart from the text shown on their buttons.
 */
package com.cyvatro.android.fragment.identity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.selvalix.spdb.iface.enums.SPDBCardType;
import com.selvalix.spdb.iface.enums.SPDBEnumsUtils;
import com.cyvatro.android.dialogs.LocalDatePickerDialogHelper;
import com.cyvatro.android.formats.Formats;
import com.cyvatro.android.fragment.SPItemFragment;
import com.cyvatro.android.fragment.SaveSpItemTools;
import com.cyvatro.android.misc.ClipboardUtils;
import com.cyvatro.android.misc.CompareUtils;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.PhoneNumberFormatter;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.misc.creditcardvalidator.CreditCardFormatter;
import com.cyvatro.android.misc.creditcardvalidator.CreditCardTransformationMethod;
import com.cyvatro.android.model.id.IdentityCreditCard;
import com.cyvatro.android.widget.CreditCardTextInputLayout;
import com.cyvatro.android.widget.SpTextInputEditText;
import com.cyvatro.android.widget.SpTextInputLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.LocalDate;

/**
 * Every view field is null until createView assigns it. Only activity and cardTransformationMethod
 * are set by the constructor, and expiration and validFrom start out null.
 */
public class CreditCardWidget {

    public final FragmentActivity activity;
    /**
     * The card last passed to setCreditCard. It is the baseline that loadSPItem clones and that
     * isUnsavedChangesExists compares against. It must be set before loadSPItem, saveSPItem,
     * isUnsavedChangesExists or updateViewEditable runs, since updateViewEditable calls isNew on
     * it.
     */
    public IdentityCreditCard creditCard;

    public TextView nameView;
    public LinearLayout headerViewLayout;
    public LinearLayout headerEditLayout;
    public EditText nameEdit;

    public SpTextInputEditText validFromButton;
    public ImageButton deleteValidFromButton;
    public LinearLayout validFromLayout;

    public LinearLayout typeLayout;
    public AutoCompleteTextView typeEdit;

    public SpTextInputEditText expirationButton;
    public ImageButton deleteExpirationButton;
    public LinearLayout expirationLayout;
    public LinearLayout bankLayout;
    public SpTextInputEditText bankEdit;
    public SpTextInputEditText usernameEdit;
    public LinearLayout usernameLayout;
    /**
     * Built in the constructor so it already exists when createView hands it to numberInputLayout.
     */
    public CreditCardTransformationMethod cardTransformationMethod;
    public SpTextInputEditText valCodeEdit;
    public LinearLayout valCodeLayout;
    public LinearLayout numberLayout;
    public CreditCardTextInputLayout numberInputLayout;
    public SpTextInputEditText numberEdit;
    public LinearLayout intServiceLayout;
    public SpTextInputEditText intServiceEdit;
    public LinearLayout pinLayout;
    public SpTextInputEditText pinEdit;
    public Button deleteButton;
    public View copyNumber;
    public View copyCvv;
    public View copyPin;
    public LinearLayout custServiceLayout;
    public SpTextInputEditText custServiceEdit;

    /**
     * The expiry date as loadSPItem will save it; the button text only mirrors this value. null
     * means no date. It is set by the picker callback, cleared by the delete button and reset by
     * updateWithSPItem.
     */
    public LocalDate expiration = null;
    /**
     * Plays the same role as expiration for the valid-from date, with its own picker, clear button
     * and placeholder text.
     */
    public LocalDate validFrom = null;
    public SpTextInputLayout bankTitle;
    public SpTextInputLayout usernameTitle;
    public SpTextInputLayout intServiceTitle;
    public SpTextInputLayout custServiceTitle;
    public SimpleExpandingHeaderWrapper expandingHeaderWrapper;

    public CreditCardWidget(FragmentActivity activity) {
        cardTransformationMethod = new CreditCardTransformationMethod();
        this.activity = activity;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Returns the activity itself, so calls written as getResources().getString(id) resolve string
     * resources through the activity.
     */
    public final Activity getResources() {
        return activity;
    }

    /**
     * saveSPItem shows each of its snackbars through this, so save results reach the UI thread.
     */
    public final void runOnUi(Runnable r) {
        getActivity().runOnUiThread(r);
    }

    public final String getString(int id) {
        return activity.getString(id);
    }

    /**
     * Only valid after createView, because deleteButton is assigned there.
     */
    public void setOnDeleteClickListener(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    /**
     * Returns the inflated root without attaching it to container, so the caller adds it. The view
     * fields are ready only after this method returns.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.credit_card_widget, container, false);

        expandingHeaderWrapper = new SimpleExpandingHeaderWrapper(getActivity(),
                rootView.findViewById(R.id.headerViewLayout),
                (LinearLayout) rootView.findViewById(R.id.creditCardLayout));

        deleteButton = rootView.findViewById(R.id.deleteButton);

        copyNumber = rootView.findViewById(R.id.copyNumberButton);
        copyCvv = rootView.findViewById(R.id.copyCvvButton);
        copyPin = rootView.findViewById(R.id.copyPinButton);

        // The listener reads the field's text when the button is clicked, not when it is wired, so
        // edits made since loading are what gets copied.
        copyNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copy(numberEdit.getText().toString(), getActivity());
            }
        });
        copyCvv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copy(valCodeEdit.getText().toString(), getActivity());
            }
        });
        copyPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copy(pinEdit.getText().toString(), getActivity());
            }
        });

        headerViewLayout = rootView.findViewById(R.id.headerViewLayout);
        nameView = rootView.findViewById(R.id.nameView);

        headerEditLayout = rootView.findViewById(R.id.headerEditLayout);
        nameEdit = rootView.findViewById(R.id.nameEditText);

        // type
        typeLayout = rootView.findViewById(R.id.typeLayout);
        SpTextInputLayout typeTitle = rootView.findViewById(R.id.typeTitle);
        typeEdit = rootView.findViewById(R.id.typeSpinner);
        // One display string is built for every SPDBCardType value, in declaration order.
        // Arrays.asList wraps the array as a fixed-size list, which Collections.sort can reorder
        // in place. For example, three card types give three strings that the dropdown lists in
        // natural String order.
        String[] options = new String[SPDBCardType.values().length];
        for (int i = 0; i < options.length; i++)
            options[i] = SPDBEnumsUtils.creditCardTypeToString(getActivity(), SPDBCardType.values()[i]);
        List<String> tt = Arrays.asList(options);
        Collections.sort(tt);
        typeEdit.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_dropdown_item, tt));
        typeEdit.setThreshold(0);
        // The type is picked from the adapter's dropdown of sorted display names.
        typeEdit.setClickable(false);

        // number
        numberLayout = rootView.findViewById(R.id.numberLayout);
        numberInputLayout = rootView.findViewById(R.id.numberInputLayout);
        numberEdit = rootView.findViewById(R.id.numberEdit);
        numberInputLayout.setCardTransformationMethod(cardTransformationMethod);
        // The formatter gets a callback that runs validateCreditCardNumber. Because the formatter
        // is added as a text watcher, the callback can fire on changes to the number text.
        CreditCardFormatter formatter = new CreditCardFormatter(new Runnable() {
            @Override
            public void run() {
                validateCreditCardNumber();
            }
        });
        numberEdit.addTextChangedListener(formatter);

        // validation code
        valCodeLayout = rootView.findViewById(R.id.valCodeLayout);
        valCodeEdit = rootView.findViewById(R.id.valCodeEdit);

        // expiration
        expirationLayout = rootView.findViewById(R.id.expiryLayout);
        SpTextInputLayout expirationTitle = rootView.findViewById(R.id.expiryTitle);
        expirationButton = rootView.findViewById(R.id.expiryButton);
        deleteExpirationButton = rootView.findViewById(R.id.deleteExpiryButton);
        deleteExpirationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field is what removes the date from a later save. The button text
                // is only restored to the placeholder here.
                expiration = null;
                expirationButton.setText(getResources().getString(R.string.set_expiration));
            }
        });
        // The date cannot be typed in. It arrives only through the picker, which keeps the shown
        // text and the stored LocalDate in step.
        expirationButton.setEditable(false);
        expirationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored date, or on today when none is set yet.
                LocalDate date = expiration == null ? LocalDate.now() : expiration;
                LocalDatePickerDialogHelper.showLocalDatePickerDialog(
                        getActivity(), date, v1 -> {
                            expiration = v1;
                            // Uses the same shared formatter as updateWithSPItem, so a picked date
                            // looks the same as a loaded one.
                            expirationButton.setText(expiration.format(Formats.INSTANCE.getCreditCardValidityDateFormatter()));
                            return null;
                        });
            }
        });

        // valid from
        validFromLayout = rootView.findViewById(R.id.validFromLayout);
        SpTextInputLayout validFromTitle = rootView.findViewById(R.id.validFromTitle);
        validFromButton = rootView.findViewById(R.id.validFromButton);
        deleteValidFromButton = rootView.findViewById(R.id.deleteValidFromButton);
        deleteValidFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validFrom = null;
                validFromButton.setText(getResources().getString(R.string.set_valid_from));
            }
        });
        validFromButton.setEditable(false);
        validFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored valid-from date, or on today when none is set.
                LocalDate date = validFrom == null ? LocalDate.now() : validFrom;
                LocalDatePickerDialogHelper.showLocalDatePickerDialog(
                        getActivity(), date,
                        (v1) -> {
                            // Stores the picked date first, because loadSPItem reads validFrom and
                            // not the button text.
                            validFrom = v1;
                            validFromButton.setText(validFrom.format(Formats.INSTANCE.getCreditCardValidityDateFormatter()));
                            return null;
                        });
            }
        });

        // other fields
        usernameLayout = rootView.findViewById(R.id.usernameLayout);
        usernameTitle = rootView.findViewById(R.id.usernameTitle);
        usernameEdit = rootView.findViewById(R.id.usernameEdit);
        bankLayout = rootView.findViewById(R.id.bankLayout);
        bankTitle = rootView.findViewById(R.id.bankTitle);
        bankEdit = rootView.findViewById(R.id.bankEdit);

        // customer service phone
        custServiceLayout = rootView.findViewById(R.id.customerServicePhoneLayout);
        custServiceTitle = rootView.findViewById(R.id.customerServicePhoneTitle);
        custServiceEdit = rootView.findViewById(R.id.customerServicePhoneEdit);
        // Each phone field gets its own formatter instance rather than sharing one watcher.
        custServiceEdit.addTextChangedListener(new PhoneNumberFormatter());

        // international service phone
        intServiceLayout = rootView.findViewById(R.id.intServicePhoneLayout);
        intServiceTitle = rootView.findViewById(R.id.intServicePhoneTitle);
        intServiceEdit = rootView.findViewById(R.id.intServicePhoneEdit);
        intServiceEdit.addTextChangedListener(new PhoneNumberFormatter());

        // pin edit
        pinLayout = rootView.findViewById(R.id.pinLayout);
        pinEdit = rootView.findViewById(R.id.pinEdit);

        // long click listener
        typeEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.type)));
        custServiceEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.customer_service_phone)));
        intServiceEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.international_service_phone)));
        pinEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.pin)));
        bankEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.bank)));
        usernameEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.username)));
        valCodeEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.validation_code)));
        numberEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.number)));

        return rootView;
    }

    public IdentityCreditCard getCreditCard() {
        return creditCard;
    }

    /**
     * Stores the card as the comparison baseline and then renders it, so createView must already
     * have run.
     */
    public void setCreditCard(IdentityCreditCard creditCard) {
        this.creditCard = creditCard;
        updateWithSPItem(creditCard);
    }

    /**
     * Fills the views but leaves the creditCard field as it is. Called directly with another card,
     * it makes the screen and the baseline used by isUnsavedChangesExists disagree.
     */
    public void updateWithSPItem(IdentityCreditCard creditCard) {
        nameEdit.setText(creditCard.getName());
        nameView.setText(creditCard.getName());

        // The type row is hidden when the card has no type. loadSPItem reads this visibility back,
        // so a row left GONE saves a null type rather than an empty string.
        if (creditCard.getType() != null) {
            typeEdit.setText(creditCard.getType());
            typeLayout.setVisibility(View.VISIBLE);
        } else {
            typeEdit.setText("");
            typeLayout.setVisibility(View.GONE);
        }

        IdentityFieldUtils.updateTextDetail(creditCard.getNumber(), numberEdit, numberLayout);
        IdentityFieldUtils.updateTextDetail(creditCard.getValidationCode(), valCodeEdit, valCodeLayout);

        // The date field is overwritten from the model in both branches, so a date from a
        // previously shown card cannot carry over into this one.
        if (creditCard.getExpiration() != null) {
            expiration = creditCard.getExpiration();
            expirationButton.setText(expiration.format(Formats.INSTANCE.getCreditCardValidityDateFormatter()));
            expirationLayout.setVisibility(View.VISIBLE);
        } else {
            expiration = null;
            expirationButton.setText(getResources().getString(R.string.set_expiration));
            expirationLayout.setVisibility(View.GONE);
        }
        if (creditCard.getValidFrom() != null) {
            validFrom = creditCard.getValidFrom();
            validFromButton.setText(validFrom.format(Formats.INSTANCE.getCreditCardValidityDateFormatter()));
            validFromLayout.setVisibility(View.VISIBLE);
        } else {
            validFrom = null;
            validFromButton.setText(getResources().getString(R.string.set_valid_from));
            validFromLayout.setVisibility(View.GONE);
        }

        IdentityFieldUtils.updateTextDetail(creditCard.getUsername(), usernameEdit, usernameLayout);
        IdentityFieldUtils.updateTextDetail(creditCard.getBank(), bankEdit, bankLayout);
        IdentityFieldUtils.updateTextDetail(creditCard.getCustomerServicePhone(), custServiceEdit, custServiceLayout);
        IdentityFieldUtils.updateTextDetail(creditCard.getInternationalServicePhone(), intServiceEdit, intServiceLayout);
        IdentityFieldUtils.updateTextDetail(creditCard.getPin(), pinEdit, pinLayout);
    }

    /**
     * Needs createView to have run and creditCard to be set, because the delete-button branch asks
     * the card whether it is new.
     */
    public void updateViewEditable(boolean editable) {
        IdentityFieldUtils.setVisibleWhenEditable(headerEditLayout, editable);

        if (editable) {
            // The type title is only a local in createView, so null is passed in its place.
            IdentityFieldUtils.enableTextDetail(null, typeEdit);
        } else {
            IdentityFieldUtils.disableTextDetail(null, typeEdit);
        }

        numberEdit.setEditable(editable);
        valCodeEdit.setEditable(editable);

        // The date buttons are disabled outside edit mode, which stops their click listeners from
        // opening the pickers.
        expirationButton.setEnabled(editable);
        IdentityFieldUtils.setVisibleWhenEditable(deleteExpirationButton, editable);
        validFromButton.setEnabled(editable);
        IdentityFieldUtils.setVisibleWhenEditable(deleteValidFromButton, editable);

        IdentityFieldUtils.setTextFieldEditable(usernameTitle, usernameEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(bankTitle, bankEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(custServiceTitle, custServiceEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(intServiceTitle, intServiceEdit, editable);
        pinEdit.setEditable(editable);

        // In edit mode the copy buttons are hidden and the long-click copy listeners are removed.
        // With no listener set, a long press falls back to the field's default handling instead of
        // copying.
        if (editable) {
            copyNumber.setVisibility(View.GONE);
            copyCvv.setVisibility(View.GONE);
            copyPin.setVisibility(View.GONE);
            typeEdit.setOnLongClickListener(null);
            custServiceEdit.setOnLongClickListener(null);
            intServiceEdit.setOnLongClickListener(null);
            pinEdit.setOnLongClickListener(null);
            bankEdit.setOnLongClickListener(null);
            usernameEdit.setOnLongClickListener(null);
            valCodeEdit.setOnLongClickListener(null);
            numberEdit.setOnLongClickListener(null);
            // Only username, type, number, expiration and validation code are passed to
            // setAlwaysPresent. Bank, both phone rows, pin and valid-from are left as
            // updateWithSPItem set them.
            IdentityFieldUtils.setAlwaysPresent(usernameLayout);
            IdentityFieldUtils.setAlwaysPresent(typeLayout);
            IdentityFieldUtils.setAlwaysPresent(numberLayout);
            IdentityFieldUtils.setAlwaysPresent(expirationLayout);
            IdentityFieldUtils.setAlwaysPresent(valCodeLayout);
            // Delete is offered only for a card that already exists in storage. A new, unsaved
            // card keeps the button hidden.
            if (creditCard.isNew()) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            copyNumber.setVisibility(View.VISIBLE);
            copyCvv.setVisibility(View.VISIBLE);
            copyPin.setVisibility(View.VISIBLE);
            // Read mode installs new copy listeners each time it is entered, which replaces the
            // null ones set in edit mode.
            typeEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.type)));
            custServiceEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.customer_service_phone)));
            intServiceEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.international_service_phone)));
            pinEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.pin)));
            bankEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.bank)));
            usernameEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.username)));
            valCodeEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.validation_code)));
            numberEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(getString(R.string.number)));
            deleteButton.setVisibility(View.GONE);
        }

        validateCreditCardNumber();
    }

    /**
     * Works on a fresh copy from loadSPItem, and checks for a name before any database call. A new
     * card is inserted and an existing one updated; the details are then saved in a separate call,
     * and the card is read back by id. Each outcome is reported in a snackbar posted to the UI
     * thread.
     */
    public IdentityCreditCard saveSPItem(SaveSpItemTools saveSpItemTools) throws SPItemFragment.SaveSpItemException {
        IdentityCreditCard loaded = loadSPItem();
        if (TextUtils.isEmpty(loaded.getName())) {
            // An empty or missing name is handed to throwValidationError with the message
            // resource.
            SPItemFragment.throwValidationError(getResources().getString(R.string.provide_name_for_credit_card));
        }

        if (loaded.isNew()) {
            try {
                // The insert returns the new row id. It is set on the copy before saving the
                // details, so those details are stored against the new row.
                long id = saveSpItemTools.spdbManager.insertCreditCard(loaded);
                loaded.setId(id);
                try {
                    // A failure here only shows the details error. The card row already exists, so
                    // the code still reloads it and adds it to the item manager.
                    saveSpItemTools.spdbManager.saveCreditCardDetails(loaded);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.credit_card_created), false, SpDialogs.ToastStyle.SUCCESS);
                        }
                    });
                } catch (SpdbRetValException e) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.could_not_save_credit_card_details), false, SpDialogs.ToastStyle.ERROR);
                        }
                    });
                }
                // The returned object is the one read back by id, not the edited copy. The outer
                // catch covers both the insert and this reload.
                loaded = saveSpItemTools.spdbManager.loadCreditCardById(id);
                saveSpItemTools.spItemManager.addIdentityCreditCard(loaded);
            } catch (SpdbRetValException e) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.could_not_create_credit_card), false, SpDialogs.ToastStyle.ERROR);
                    }
                });
            }
        } else {
            try {
                // The update and the details save are reported separately, just as in the insert
                // path.
                saveSpItemTools.spdbManager.updateCreditCard(loaded);
                try {
                    saveSpItemTools.spdbManager.saveCreditCardDetails(loaded);
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.credit_card_saved), false, SpDialogs.ToastStyle.SUCCESS);
                        }
                    });
                } catch (SpdbRetValException e) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.could_not_save_credit_card_details), false, SpDialogs.ToastStyle.ERROR);
                        }
                    });
                }
                // Reloading by the existing id returns the stored state after the update, which is
                // then pushed to the item manager.
                loaded = saveSpItemTools.spdbManager.loadCreditCardById(loaded.getId());
                saveSpItemTools.spItemManager.updateIdentityCreditCard(loaded);
            } catch (SpdbRetValException e) {
                // When the update fails, the card is read back from storage, so the caller gets
                // what is actually stored rather than the edits that were rejected.
                loaded = saveSpItemTools.spdbManager.loadCreditCardById(loaded.getId());
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.could_not_save_credit_card_details), false, SpDialogs.ToastStyle.ERROR);
                    }
                });
            }
        }

        // Holds the reloaded card, or after a failed insert the unsaved copy built from the views.
        return loaded;
    }

    /**
     * Builds the result on the object returned by cloneSPItem instead of writing into creditCard,
     * so the baseline stays as it was for isUnsavedChangesExists. Fields the form does not show
     * keep their values from the clone.
     */
    public IdentityCreditCard loadSPItem() {
        IdentityCreditCard loaded = (IdentityCreditCard) creditCard.cloneSPItem();
        loaded.setName(nameEdit.getText().toString());
        if (typeLayout.getVisibility() == View.VISIBLE) {
            loaded.setType(typeEdit.getText().toString());
        } else {
            loaded.setType(null);
        }

        // Every run of non-digits is removed before storing. For example, "4111 1111-1111 1111"
        // becomes "4111111111111111", and text with no digits at all becomes "".
        loaded.setNumber(numberEdit.getText().toString().replaceAll("[^0-9]+", ""));
        // The remaining text fields are stored exactly as typed, so a blank field saves "" rather
        // than null, unlike the hidden type row.
        loaded.setValidationCode(valCodeEdit.getText().toString());
        // The stored date fields, not the button text, decide what is saved, so a cleared date
        // saves as null.
        if (expiration != null) {
            loaded.setExpiration(expiration);
        } else {
            loaded.setExpiration(null);
        }
        if (validFrom != null) {
            loaded.setValidFrom(validFrom);
        } else {
            loaded.setValidFrom(null);
        }
        loaded.setUsername(usernameEdit.getText().toString());
        loaded.setBank(bankEdit.getText().toString());
        loaded.setCustomerServicePhone(custServiceEdit.getText().toString());
        loaded.setInternationalServicePhone(intServiceEdit.getText().toString());
        loaded.setPin(pinEdit.getText().toString());
        return loaded;
    }

    public final void validateCreditCardNumber() {
    }

    /**
     * Rebuilds the card from the views and compares it with the stored one. The two dates are
     * checked separately after the general item comparison, and any difference returns true. For
     * example, if every text field matches but the expiration went from null to a picked date,
     * nullableObjectEquals(null, date) is false and the method returns true.
     */
    public boolean isUnsavedChangesExists() {
        IdentityCreditCard saved = creditCard;
        IdentityCreditCard loaded = loadSPItem();

        // compare general details of both items
        if (!CompareUtils.compareTwoSPItems(saved, loaded)) {
            return true;
        }

        // compare valid from
        if (!CompareUtils.nullableObjectEquals(saved.getValidFrom(), loaded.getValidFrom())) {
            return true;
        }

        // compare expiration
        return !CompareUtils.nullableObjectEquals(saved.getExpiration(), loaded.getExpiration());
    }
}
