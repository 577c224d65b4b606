/*
 * Manages the business part of an identity: nine text fields (company, department, job title, work
 * phone, work email, work website, VAT number, registration ID and IBAN). Each field is a row
 * layout, an input layout carrying its title, and an edit text. onCreateView must run first, since
 * every other method uses the views it binds. updateWithIdentity fills the fields,
 * updateViewEditable switches between viewing and editing, and processDetailsVisibility counts the
 * visible rows so the header can show an empty state. loadIdentity reads the current text back
 * into a copy of the identity for saving.
 */
package com.cyvatro.android.fragment.identity;

import android.view.View;
import android.widget.LinearLayout;

import com.eset.passwordmanager.R;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.misc.PhoneNumberFormatter;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.widget.SpTextInputEditText;
import com.cyvatro.android.widget.SpTextInputLayout;

/**
 * Class responsible for managing business part of identity item
 */
public class IdentityBusinessViewsManager extends AbstractIdentityViewsManager {

    /**
     * Each field uses the same trio: the row layout controls visibility, the Title is passed to
     * the editable and visibility helpers, and the Edit holds the text.
     */
    public LinearLayout companyLayout;
    public SpTextInputLayout companyTitle;
    public SpTextInputEditText companyEdit;

    public LinearLayout departmentLayout;
    public SpTextInputLayout departmentTitle;
    public SpTextInputEditText departmentEdit;

    public LinearLayout jobLayout;
    public SpTextInputLayout jobTitle;
    public SpTextInputEditText jobEdit;

    public LinearLayout phoneLayout;
    public SpTextInputLayout phoneTitle;
    public SpTextInputEditText phoneEdit;

    public LinearLayout emailLayout;
    public SpTextInputLayout emailTitle;
    public SpTextInputEditText emailEdit;

    public LinearLayout webLayout;
    public SpTextInputLayout webTitle;
    public SpTextInputEditText webEdit;

    public LinearLayout vatLayout;
    public SpTextInputLayout vatTitle;
    public SpTextInputEditText vatEdit;

    public LinearLayout regIdLayout;
    public SpTextInputLayout regIdTitle;
    public SpTextInputEditText regIdEdit;

    public LinearLayout ibanLayout;
    public SpTextInputLayout ibanTitle;
    public SpTextInputEditText ibanEdit;

    public IdentityBusinessViewsManager(IdentityFragment fragment) {
        super(fragment);
    }

    /**
     * Every row layout is added to the inherited linearLayoutList. Every edit text gets a
     * long-click copy listener built with that field's display string, so long-pressing a value
     * copies it under its label.
     */
    @Override
    public void onCreateView(View rootView) {
        expandingHeaderWrapper = new ExpandingHeaderWrapper(
                fragment.getActivity(),
                rootView.findViewById(R.id.businessCheckBox),
                (LinearLayout) rootView.findViewById(R.id.businessLayout),
                R.drawable.icon_identity_business,
                R.string.business);

        companyLayout = rootView.findViewById(R.id.companyLayout);
        linearLayoutList.add(companyLayout);
        companyTitle = rootView.findViewById(R.id.companyTitle);
        companyEdit = rootView.findViewById(R.id.companyEdit);
        companyEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.company)));

        departmentLayout = rootView.findViewById(R.id.departmentLayout);
        linearLayoutList.add(departmentLayout);
        departmentTitle = rootView.findViewById(R.id.departmentTitle);
        departmentEdit = rootView.findViewById(R.id.departmentEdit);
        departmentEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.department)));

        jobLayout = rootView.findViewById(R.id.jobLayout);
        linearLayoutList.add(jobLayout);
        jobTitle = rootView.findViewById(R.id.jobTitle);
        jobEdit = rootView.findViewById(R.id.jobEdit);
        jobEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.job_title)));

        // The phone, email and web fields are bound to the workPhone, workEmail and workWeb view
        // ids.
        phoneLayout = rootView.findViewById(R.id.workPhoneLayout);
        linearLayoutList.add(phoneLayout);
        phoneTitle = rootView.findViewById(R.id.workPhoneTitle);
        phoneEdit = rootView.findViewById(R.id.workPhoneEdit);
        phoneEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.work_phone)));
        // Only the work phone field gets a PhoneNumberFormatter text watcher, which sees every
        // change to that field's text.
        phoneEdit.addTextChangedListener(new PhoneNumberFormatter());

        emailLayout = rootView.findViewById(R.id.workEmailLayout);
        linearLayoutList.add(emailLayout);
        emailTitle = rootView.findViewById(R.id.workEmailTitle);
        emailEdit = rootView.findViewById(R.id.workEmailEdit);
        emailEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.work_email)));

        webLayout = rootView.findViewById(R.id.workWebLayout);
        linearLayoutList.add(webLayout);
        webTitle = rootView.findViewById(R.id.workWebTitle);
        webEdit = rootView.findViewById(R.id.workWebEdit);
        webEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.work_website)));

        vatLayout = rootView.findViewById(R.id.vatLayout);
        linearLayoutList.add(vatLayout);
        vatTitle = rootView.findViewById(R.id.vatTitle);
        vatEdit = rootView.findViewById(R.id.vatEdit);
        vatEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.vat_number)));

        regIdLayout = rootView.findViewById(R.id.regIdLayout);
        linearLayoutList.add(regIdLayout);
        regIdTitle = rootView.findViewById(R.id.regIdTitle);
        regIdEdit = rootView.findViewById(R.id.regIdEdit);
        regIdEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.registration_id)));

        ibanLayout = rootView.findViewById(R.id.ibanLayout);
        linearLayoutList.add(ibanLayout);
        ibanTitle = rootView.findViewById(R.id.ibanTitle);
        ibanEdit = rootView.findViewById(R.id.ibanEdit);
        ibanEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(R.string.iban)));
    }

    /**
     * Each call passes the identity value, the edit text that shows it, and the row whose
     * visibility depends on it. The header's empty state is not changed here;
     * processDetailsVisibility does that.
     */
    @Override
    public void updateWithIdentity(Identity identity) {
        IdentityFieldUtils.updateTextDetail(identity.getCompanyName(), companyEdit, companyLayout);
        IdentityFieldUtils.updateTextDetail(identity.getDepartment(), departmentEdit, departmentLayout);
        IdentityFieldUtils.updateTextDetail(identity.getJobTitle(), jobEdit, jobLayout);
        IdentityFieldUtils.updateTextDetail(identity.getWorkPhone(), phoneEdit, phoneLayout);
        IdentityFieldUtils.updateTextDetail(identity.getWorkEmail(), emailEdit, emailLayout);
        IdentityFieldUtils.updateTextDetail(identity.getWorkWebsite(), webEdit, webLayout);
        IdentityFieldUtils.updateTextDetail(identity.getVatNumber(), vatEdit, vatLayout);
        IdentityFieldUtils.updateTextDetail(identity.getRegistationID(), regIdEdit, regIdLayout);
        IdentityFieldUtils.updateTextDetail(identity.getIban(), ibanEdit, ibanLayout);
    }

    /**
     * The header is set first so its background and empty state follow edit mode, then each
     * field's title and edit text.
     */
    @Override
    public void updateViewEditable(boolean editable) {
        expandingHeaderWrapper.setEditable(editable);

        IdentityFieldUtils.setTextFieldEditable(companyTitle, companyEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(departmentTitle, departmentEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(jobTitle, jobEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(phoneTitle, phoneEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(emailTitle, emailEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(webTitle, webEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(vatTitle, vatEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(regIdTitle, regIdEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(ibanTitle, ibanEdit, editable);

        // In edit mode every row is forced to stay present, so fields that are blank can still be
        // filled in. Leaving edit mode does not undo this here.
        if (editable) {
            IdentityFieldUtils.setAlwaysPresent(companyLayout);
            IdentityFieldUtils.setAlwaysPresent(departmentLayout);
            IdentityFieldUtils.setAlwaysPresent(jobLayout);
            IdentityFieldUtils.setAlwaysPresent(phoneLayout);
            IdentityFieldUtils.setAlwaysPresent(emailLayout);
            IdentityFieldUtils.setAlwaysPresent(webLayout);
            IdentityFieldUtils.setAlwaysPresent(vatLayout);
            IdentityFieldUtils.setAlwaysPresent(regIdLayout);
            IdentityFieldUtils.setAlwaysPresent(ibanLayout);
        }
    }

    /**
     * A fresh result collects the visibility of all nine rows in one pass, then passes its visible
     * count to the header. For example, if only company and IBAN rows are visible the count is 2
     * and the section is not empty; with no visible rows, outside edit mode the header is disabled
     * and shows its placeholder.
     */
    @Override
    public void processDetailsVisibility() {
        IdentityFieldUtils.ProcessDetailsVisibilityResult processDetailsVisibilityResult = new IdentityFieldUtils.ProcessDetailsVisibilityResult();
        IdentityFieldUtils.processDetailVisibility(companyLayout, companyTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(departmentLayout, departmentTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(jobLayout, jobTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(phoneLayout, phoneTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(emailLayout, emailTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(webLayout, webTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(vatLayout, vatTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(regIdLayout, regIdTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(ibanLayout, ibanTitle, processDetailsVisibilityResult);
        expandingHeaderWrapper.updateFromFields(processDetailsVisibilityResult);
    }

    /**
     * Writes into the object returned by cloneSPItem rather than into identityBase itself. All
     * nine values are taken from the current text, so a blank field is stored as an empty string,
     * overwriting any earlier value.
     */
    @Override
    public Identity loadIdentity(Identity identityBase) {
        Identity identity = (Identity) identityBase.cloneSPItem();

        identity.setCompanyName(companyEdit.getText().toString());
        identity.setDepartment(departmentEdit.getText().toString());
        identity.setJobTitle(jobEdit.getText().toString());
        identity.setWorkPhone(phoneEdit.getText().toString());
        identity.setWorkEmail(emailEdit.getText().toString());
        identity.setWorkWebsite(webEdit.getText().toString());
        identity.setVatNumber(vatEdit.getText().toString());
        identity.setRegistationID(regIdEdit.getText().toString());
        identity.setIban(ibanEdit.getText().toString());

        return identity;
    }
}
