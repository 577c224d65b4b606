/*
 * Binds the contact part of the identity screen. It looks up each contact field's container, title
 * and input view, fills them from an Identity, switches them between read-only and editable,
 * reports which fields show, and copies the edited values onto a clone of the Identity.
 * onCreateView must run before any other method, because every other method uses the view fields
 * it assigns. Each container is also added to the inherited linearLayoutList. Country and timezone
 * are not plain text fields: they go through SpinnerWrapper objects, and loadIdentity reads the
 * chosen values back from those wrappers.
 */
package com.cyvatro.android.fragment.identity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.identities.Countries;
import com.cyvatro.android.identities.CountrySpinnerAdapter;
import com.cyvatro.android.identities.CountryWrap;
import com.cyvatro.android.identities.TimeZonesSpinnerAdapter;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.PhoneNumberFormatter;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.widget.SpTextInputEditText;
import com.cyvatro.android.widget.SpTextInputLayout;

import java.util.List;

public class IdentityContactViewsManager extends AbstractIdentityViewsManager {

    public SpTextInputEditText hPhoneEdit;
    public SpTextInputEditText mPhoneEdit;
    public SpTextInputEditText faxEdit;
    public SpTextInputEditText webEdit;
    public SpTextInputEditText emailEdit;
    public CheckBox hideEmailCheckBox;
    public CheckBox receiveNewsCheckBox;
    public SpTextInputEditText stateEdit;
    public SpTextInputEditText cityEdit;
    public SpTextInputEditText zipEdit;
    public SpTextInputEditText address1Edit;
    public SpTextInputEditText address2Edit;
    /**
     * Despite the name this is a text input view, not an Android Spinner; the selected country is
     * held by countrySpinnerWrapper, which is built around this view.
     */
    public SpTextInputEditText countrySpinner;
    public SpTextInputEditText timezoneSpinner;

    public LinearLayout hPhoneLayout;
    public LinearLayout mPhoneLayout;
    public LinearLayout faxLayout;
    public LinearLayout webLayout;
    public LinearLayout emailLayout;
    public LinearLayout hideEmailLayout;
    public LinearLayout receiveNewsLayout;
    public LinearLayout stateLayout;
    public LinearLayout cityLayout;
    public LinearLayout zipLayout;
    public LinearLayout address1Layout;
    public LinearLayout address2Layout;
    public LinearLayout countryLayout;
    public LinearLayout timezoneLayout;

    public SpTextInputLayout hPhoneTitle;
    public SpTextInputLayout mPhoneTitle;
    public SpTextInputLayout faxTitle;
    public SpTextInputLayout webTitle;
    public SpTextInputLayout emailTitle;
    public TextView hideEmailTitle;
    public TextView receiveNewsTitle;
    public SpTextInputLayout stateTitle;
    public SpTextInputLayout cityTitle;
    public SpTextInputLayout zipTitle;
    public SpTextInputLayout address1Title;
    public SpTextInputLayout address2Title;
    public SpTextInputLayout countryTitle;
    public SpTextInputLayout timezoneTitle;

    /**
     * Holds the selected timezone as an Integer; updateWithIdentity sets it to null when the
     * identity has no timezone, so getValue can return null.
     */
    public SpinnerWrapper<Integer> timezoneSpinnerWrapper;
    public SpinnerWrapper<CountryWrap> countrySpinnerWrapper;
    /**
     * Filled once in onCreateView and shared by the country adapter and updateWithIdentity;
     * updateWithIdentity reads element 0 as the default, so the list has to be non-empty.
     */
    public List<CountryWrap> countryOptions;

    public IdentityContactViewsManager(IdentityFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(View view) {
        // Builds the section header from the contact checkbox and the contact container; the other
        // methods later call setEditable and updateFromFields on it.
        expandingHeaderWrapper = new ExpandingHeaderWrapper(fragment.getActivity(),
                view.findViewById(R.id.contactCheckBox),
                (LinearLayout) view.findViewById(R.id.contactLayout),
                R.drawable.icon_identity_contact,
                R.string.contact);

        hPhoneLayout = view.findViewById(R.id.hPhoneLayout);
        linearLayoutList.add(hPhoneLayout);
        hPhoneTitle = view.findViewById(R.id.hPhoneTitle);
        hPhoneEdit = view.findViewById(R.id.hPhoneEdit);
        // Each of the three phone fields (home, mobile, fax) gets its own PhoneNumberFormatter as
        // a text watcher; web, email and the address fields get none.
        hPhoneEdit.addTextChangedListener(new PhoneNumberFormatter());
        // The long-click copy listener is given the localized field name, here the home phone
        // label; the checkboxes and the country and timezone pickers get no such listener.
        hPhoneEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.home_phone)));

        mPhoneLayout = view.findViewById(R.id.mPhoneLayout);
        linearLayoutList.add(mPhoneLayout);
        mPhoneTitle = view.findViewById(R.id.mPhoneTitle);
        mPhoneEdit = view.findViewById(R.id.mPhoneEdit);
        mPhoneEdit.addTextChangedListener(new PhoneNumberFormatter());
        mPhoneEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.mobile_phone)));

        faxLayout = view.findViewById(R.id.faxLayout);
        linearLayoutList.add(faxLayout);
        faxTitle = view.findViewById(R.id.faxTitle);
        faxEdit = view.findViewById(R.id.faxEdit);
        faxEdit.addTextChangedListener(new PhoneNumberFormatter());
        faxEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.fax)));

        webLayout = view.findViewById(R.id.webLayout);
        linearLayoutList.add(webLayout);
        webTitle = view.findViewById(R.id.webTitle);
        webEdit = view.findViewById(R.id.webEdit);
        webEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.website)));

        emailLayout = view.findViewById(R.id.emailLayout);
        linearLayoutList.add(emailLayout);
        emailTitle = view.findViewById(R.id.emailTitle);
        emailEdit = view.findViewById(R.id.emailEdit);
        emailEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.email)));

        hideEmailLayout = view.findViewById(R.id.hideEmailLayout);
        linearLayoutList.add(hideEmailLayout);
        hideEmailTitle = view.findViewById(R.id.hideEmailTitle);
        hideEmailCheckBox = view.findViewById(R.id.hideEmailCheckBox);

        receiveNewsLayout = view.findViewById(R.id.receiveNewsLayout);
        linearLayoutList.add(receiveNewsLayout);
        receiveNewsTitle = view.findViewById(R.id.receiveNewsTitle);
        receiveNewsCheckBox = view.findViewById(R.id.receiveNewsCheckBox);

        countryLayout = view.findViewById(R.id.countryLayout);
        linearLayoutList.add(countryLayout);
        countryTitle = view.findViewById(R.id.countryTitle);
        countrySpinner = view.findViewById(R.id.countrySpinner);
        // The wrapper takes the container, title and input view, so its own
        // processDetailsVisibility can work on the country row as a unit.
        countrySpinnerWrapper = new SpinnerWrapper<>(countryLayout, countryTitle, countrySpinner);
        // The same list object is passed to the adapter and kept in countryOptions, so the entries
        // updateWithIdentity compares against are the adapter's entries.
        countryOptions = Countries.INSTANCE.getCountriesOptions(fragment.getContext());

        countrySpinnerWrapper.setAdapter(new CountrySpinnerAdapter(fragment.getContext(), countryOptions));

        stateLayout = view.findViewById(R.id.stateLayout);
        linearLayoutList.add(stateLayout);
        stateTitle = view.findViewById(R.id.stateTitle);
        stateEdit = view.findViewById(R.id.stateEdit);
        stateEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.state)));

        cityLayout = view.findViewById(R.id.cityLayout);
        linearLayoutList.add(cityLayout);
        cityTitle = view.findViewById(R.id.cityTitle);
        cityEdit = view.findViewById(R.id.cityEdit);
        cityEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.city)));

        zipLayout = view.findViewById(R.id.zipLayout);
        linearLayoutList.add(zipLayout);
        zipTitle = view.findViewById(R.id.zipTitle);
        zipEdit = view.findViewById(R.id.zipEdit);
        zipEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.zip)));

        address1Layout = view.findViewById(R.id.address1Layout);
        linearLayoutList.add(address1Layout);
        address1Title = view.findViewById(R.id.address1Title);
        address1Edit = view.findViewById(R.id.address1Edit);
        // Both address lines pass the same R.string.address label to their copy listeners.
        address1Edit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.address)));

        address2Layout = view.findViewById(R.id.address2Layout);
        linearLayoutList.add(address2Layout);
        address2Title = view.findViewById(R.id.address2Title);
        address2Edit = view.findViewById(R.id.address2Edit);
        address2Edit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.address)));

        timezoneLayout = view.findViewById(R.id.timezoneLayout);
        linearLayoutList.add(timezoneLayout);
        timezoneTitle = view.findViewById(R.id.timezoneTitle);
        timezoneSpinner = view.findViewById(R.id.timezoneSpinner);
        timezoneSpinnerWrapper = new SpinnerWrapper<>(timezoneLayout, timezoneTitle, timezoneSpinner);
        // Unlike the country picker, the timezone adapter is built from the context alone, with no
        // option list kept in this class.
        timezoneSpinnerWrapper.setAdapter(new TimeZonesSpinnerAdapter(fragment.getContext()));
    }

    @Override
    public void updateWithIdentity(Identity identity) {
        // Text fields go through updateTextDetail, which receives the value, the input view and
        // its container; the country and timezone rows below set their container visibility
        // directly in this method instead.
        IdentityFieldUtils.updateTextDetail(identity.getHomePhone(), hPhoneEdit, hPhoneLayout);
        IdentityFieldUtils.updateTextDetail(identity.getMobilePhone(), mPhoneEdit, mPhoneLayout);
        IdentityFieldUtils.updateTextDetail(identity.getFax(), faxEdit, faxLayout);
        IdentityFieldUtils.updateTextDetail(identity.getWebsiteContact(), webEdit, webLayout);
        IdentityFieldUtils.updateTextDetail(identity.getEmailContact(), emailEdit, emailLayout);
        IdentityFieldUtils.updateBoolDetail(identity.getHideEmail(), hideEmailCheckBox, hideEmailLayout);
        IdentityFieldUtils.updateBoolDetail(identity.getReceiveNews(), receiveNewsCheckBox, receiveNewsLayout);

        // The first option is selected before searching, so the last identity's country does not
        // stay selected when the new identity's country is empty or matches no key.
        countrySpinnerWrapper.setValue(countryOptions.get(0));
        if (IdentityFieldUtils.isNotEmpty(identity.getCountry())) {
            for (CountryWrap countryWrap : countryOptions) {
                // The match ignores case, so a stored country "de" selects an option whose key is
                // "DE"; the loop stops at the first match.
                if (identity.getCountry().equalsIgnoreCase(countryWrap.getKey())) {
                    countrySpinnerWrapper.setValue(countryWrap);
                    break;
                }
            }
            // The row is shown whenever the country string is non-empty, even with no match; for
            // example a stored "xx" with no such key shows the row with the first option selected.
            countryLayout.setVisibility(View.VISIBLE);
        } else {
            countryLayout.setVisibility(View.GONE);
        }

        IdentityFieldUtils.updateTextDetail(identity.getState(), stateEdit, stateLayout);
        IdentityFieldUtils.updateTextDetail(identity.getCity(), cityEdit, cityLayout);
        IdentityFieldUtils.updateTextDetail(identity.getZip(), zipEdit, zipLayout);
        IdentityFieldUtils.updateTextDetail(identity.getAddressLine1(), address1Edit, address1Layout);
        IdentityFieldUtils.updateTextDetail(identity.getAddressLine2(), address2Edit, address2Layout);

        // Timezone is an object value, so it is checked against null rather than passed to
        // isNotEmpty.
        if (identity.getTimezone() != null) {
            timezoneSpinnerWrapper.setValue(identity.getTimezone());
            timezoneLayout.setVisibility(View.VISIBLE);
        } else {
            // Setting null clears the selection, so a timezone from a previously shown identity
            // does not remain in the wrapper.
            timezoneSpinnerWrapper.setValue(null);
            timezoneLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateViewEditable(boolean editable) {
        expandingHeaderWrapper.setEditable(editable);
        hPhoneEdit.setEditable(editable);
        mPhoneEdit.setEditable(editable);
        faxEdit.setEditable(editable);
        webEdit.setEditable(editable);
        emailEdit.setEditable(editable);
        // The two checkboxes have no setEditable call here; their title and checkbox are passed to
        // the enable and disable helpers instead.
        if (editable) {
            IdentityFieldUtils.enableBoolDetail(hideEmailTitle, hideEmailCheckBox);
            IdentityFieldUtils.enableBoolDetail(receiveNewsTitle, receiveNewsCheckBox);
        } else {
            IdentityFieldUtils.disableBoolDetail(hideEmailTitle, hideEmailCheckBox);
            IdentityFieldUtils.disableBoolDetail(receiveNewsTitle, receiveNewsCheckBox);
        }
        countrySpinnerWrapper.setEditable(editable);
        stateEdit.setEditable(editable);
        cityEdit.setEditable(editable);
        zipEdit.setEditable(editable);
        address1Edit.setEditable(editable);
        address2Edit.setEditable(editable);
        timezoneSpinnerWrapper.setEditable(editable);
        // This list passes eleven containers to setAlwaysPresent; home phone, website and timezone
        // are left out. Nothing in this method reverses the call when editable is false.
        if (editable) {
            IdentityFieldUtils.setAlwaysPresent(mPhoneLayout);
            IdentityFieldUtils.setAlwaysPresent(emailLayout);
            IdentityFieldUtils.setAlwaysPresent(faxLayout);
            IdentityFieldUtils.setAlwaysPresent(address1Layout);
            IdentityFieldUtils.setAlwaysPresent(address2Layout);
            IdentityFieldUtils.setAlwaysPresent(cityLayout);
            IdentityFieldUtils.setAlwaysPresent(zipLayout);
            IdentityFieldUtils.setAlwaysPresent(countryLayout);
            IdentityFieldUtils.setAlwaysPresent(stateLayout);
            IdentityFieldUtils.setAlwaysPresent(hideEmailLayout);
            IdentityFieldUtils.setAlwaysPresent(receiveNewsLayout);
        }
    }

    @Override
    public void processDetailsVisibility() {
        // One result object collects the outcome for every field in the section and is then handed
        // to the header.
        IdentityFieldUtils.ProcessDetailsVisibilityResult result = new IdentityFieldUtils.ProcessDetailsVisibilityResult();

        IdentityFieldUtils.processDetailVisibility(hPhoneLayout, hPhoneTitle, result);
        IdentityFieldUtils.processDetailVisibility(mPhoneLayout, mPhoneTitle, result);
        IdentityFieldUtils.processDetailVisibility(faxLayout, faxTitle, result);
        IdentityFieldUtils.processDetailVisibility(webLayout, webTitle, result);
        IdentityFieldUtils.processDetailVisibility(emailLayout, emailTitle, result);
        IdentityFieldUtils.processDetailVisibility(hideEmailLayout, hideEmailTitle, result);
        IdentityFieldUtils.processDetailVisibility(receiveNewsLayout, receiveNewsTitle, result);
        // The two picker rows are reported through their wrappers, which take the same shared
        // result as the plain fields.
        countrySpinnerWrapper.processDetailsVisibility(result);
        IdentityFieldUtils.processDetailVisibility(stateLayout, stateTitle, result);
        IdentityFieldUtils.processDetailVisibility(cityLayout, cityTitle, result);
        IdentityFieldUtils.processDetailVisibility(zipLayout, zipTitle, result);
        IdentityFieldUtils.processDetailVisibility(address1Layout, address1Title, result);
        IdentityFieldUtils.processDetailVisibility(address2Layout, address2Title, result);
        timezoneSpinnerWrapper.processDetailsVisibility(result);

        // The header is updated only after every field, including both wrappers, has been added to
        // result.
        expandingHeaderWrapper.updateFromFields(result);
    }

    @Override
    public Identity loadIdentity(Identity identity) {
        // All setters below act on the object returned by cloneSPItem, not on the identity
        // argument.
        Identity identityTry = (Identity) identity.cloneSPItem();

        identityTry.setHomePhone(hPhoneEdit.getText().toString());
        identityTry.setMobilePhone(mPhoneEdit.getText().toString());
        identityTry.setFax(faxEdit.getText().toString());
        identityTry.setWebsiteContact(webEdit.getText().toString());
        identityTry.setEmailContact(emailEdit.getText().toString());
        identityTry.setHideEmail(hideEmailCheckBox.isChecked());
        identityTry.setReceiveNews(receiveNewsCheckBox.isChecked());
        // Country is stored as the key of the selected CountryWrap, the same key matched in
        // updateWithIdentity; after showing an identity with no country, this stores the key of
        // countryOptions element 0.
        identityTry.setCountry(countrySpinnerWrapper.getValue().getKey());
        identityTry.setCity(cityEdit.getText().toString());
        identityTry.setZip(zipEdit.getText().toString());
        identityTry.setAddressLine1(address1Edit.getText().toString());
        identityTry.setAddressLine2(address2Edit.getText().toString());
        identityTry.setState(stateEdit.getText().toString());
        // This can store null when updateWithIdentity cleared the timezone and no value was picked
        // afterwards.
        identityTry.setTimezone(timezoneSpinnerWrapper.getValue());

        return identityTry;
    }

}
