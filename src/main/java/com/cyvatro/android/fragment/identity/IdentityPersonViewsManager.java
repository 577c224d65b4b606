/*
 * Manages the personal section of an identity screen: text rows for title, first, middle and last
 * name and birthplace, three dropdown rows for gender, language and marital status each driven by
 * a SpinnerWrapper, and a birthday row filled from a date picker. onCreateView must run first,
 * since every other method dereferences the views it looks up. updateWithIdentity loads values
 * into the widgets and the birthday field, and updateViewEditable toggles edit mode and, when
 * viewing, hides dropdown rows left at their unknown value. processDetailsVisibility gathers row
 * state for the collapsible header, and loadIdentity reads everything back. The birthday lives in
 * its own field rather than in button text, and the first language option serves as the unknown
 * marker across these methods.
 */
package com.cyvatro.android.fragment.identity;

import android.view.View;
import android.widget.LinearLayout;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.enums.SPDBGender;
import com.selvalix.spdb.iface.enums.SPDBMStatus;
import com.cyvatro.android.dialogs.LocalDatePickerDialogHelper;
import com.cyvatro.android.formats.Formats;
import com.cyvatro.android.identities.GenderSpinnerAdapter;
import com.cyvatro.android.identities.LanguageWrap;
import com.cyvatro.android.identities.LanguageWrapDropDownAdapter;
import com.cyvatro.android.identities.Languages;
import com.cyvatro.android.identities.MaritalStatusSpinnerAdapter;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.widget.SpTextInputEditText;
import com.cyvatro.android.widget.SpTextInputLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.threeten.bp.LocalDate;

public class IdentityPersonViewsManager extends AbstractIdentityViewsManager {

    /**
     * Each field group is a title wrapper, the row layout whose visibility changes, and the input
     * view; the dropdown groups add a SpinnerWrapper through which the selected value is set and
     * read.
     */
    public SpTextInputLayout titleTitle;
    public LinearLayout titleLayout;
    public SpTextInputEditText titleEdit;

    public SpTextInputLayout fNameTitle;
    public LinearLayout fNameLayout;
    public SpTextInputEditText fNameEdit;

    public SpTextInputLayout midNameTitle;
    public LinearLayout midNameLayout;
    public SpTextInputEditText midNameEdit;

    public SpTextInputLayout lNameTitle;
    public LinearLayout lNameLayout;
    public SpTextInputEditText lNameEdit;

    public SpTextInputLayout genderTitle;
    public LinearLayout genderLayout;
    public SpTextInputEditText genderSpinner;
    public SpinnerWrapper<SPDBGender> genderSpinnerWrapper;

    public SpTextInputLayout languageTitle;
    public LinearLayout languageLayout;
    public SpTextInputEditText languageSpinner;
    public SpinnerWrapper<LanguageWrap> languageSpinnerWrapper;
    /**
     * Index 0 is the unknown entry with a null key, built in onCreateView; updateWithIdentity and
     * updateViewEditable compare against that exact object by reference.
     */
    public List<LanguageWrap> languageOptions;

    public SpTextInputLayout maritalTitle;
    public LinearLayout maritalLayout;
    public SpTextInputEditText maritalSpinner;
    public SpinnerWrapper<SPDBMStatus> maritalSpinnerWrapper;

    public LinearLayout birthLayout;
    public SpTextInputEditText birthButton;
    public SpTextInputLayout birthTitle;
    /**
     * Clears the birthday; it is shown or hidden with the editable state through
     * setVisibleWhenEditable.
     */
    public View deleteBirthdayButton;

    public SpTextInputLayout birthplaceTitle;
    public LinearLayout birthplaceLayout;
    public SpTextInputEditText birthplaceEdit;

    /**
     * Source of truth for the birth date, with null meaning none set; the button text only
     * displays it, and loadIdentity saves this field rather than the text.
     */
    public LocalDate birthday = null;

    public IdentityPersonViewsManager(IdentityFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(View view) {
        // The header is built from the section checkbox and container layout with this section's
        // icon and label, and receives the combined row state in processDetailsVisibility.
        expandingHeaderWrapper = new ExpandingHeaderWrapper(
                fragment.getActivity(),
                view.findViewById(R.id.personalCheckBox),
                view.findViewById(R.id.personalLayout),
                R.drawable.icon_identity_identity,
                R.string.person);

        // *** FIRST NAME ***
        fNameLayout = view.findViewById(R.id.firstNameLayout);
        // Registers the row in the inherited list the base class uses; every row below is added
        // the same way in display order.
        linearLayoutList.add(fNameLayout);
        fNameTitle = view.findViewById(R.id.fNameTitle);
        fNameEdit = view.findViewById(R.id.fNameEditText);
        // The value gets a MiscMethods.LongClickCopyListener built from the row's localized label;
        // each text row below gets its own listener and label.
        fNameEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.first_name)));
        // *** TITLE ***
        titleLayout = view.findViewById(R.id.titleLayout);
        linearLayoutList.add(titleLayout);
        titleTitle = view.findViewById(R.id.titleTitle);
        titleEdit = view.findViewById(R.id.titleEdit);
        titleEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.title)));
        // *** MIDDLE NAME ***
        midNameLayout = view.findViewById(R.id.midNameLayout);
        linearLayoutList.add(midNameLayout);
        midNameTitle = view.findViewById(R.id.midNameTitle);
        midNameEdit = view.findViewById(R.id.midNameEdit);
        midNameEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.middle_name)));
        // *** FAMILY NAME ***
        lNameLayout = view.findViewById(R.id.lastNameLayout);
        linearLayoutList.add(lNameLayout);
        lNameTitle = view.findViewById(R.id.lNameTitle);
        lNameEdit = view.findViewById(R.id.lNameEditText);
        lNameEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.last_name)));
        // *** GENDER ***
        genderLayout = view.findViewById(R.id.genderLayout);
        linearLayoutList.add(genderLayout);
        genderTitle = view.findViewById(R.id.genderTitle);
        genderSpinner = view.findViewById(R.id.genderSpinner);
        // The wrapper receives the row's layout, title and input so selection, editability and
        // visibility of the dropdown row go through one object; the adapter supplies the gender
        // choices.
        genderSpinnerWrapper = new SpinnerWrapper<>(genderLayout, genderTitle, genderSpinner);
        genderSpinnerWrapper.setAdapter(new GenderSpinnerAdapter(fragment.getContext()));
        // *** LANGUAGE ***
        languageLayout = view.findViewById(R.id.languageLayout);
        linearLayoutList.add(languageLayout);
        languageTitle = view.findViewById(R.id.languageTitle);
        languageSpinner = view.findViewById(R.id.languageSpinner);
        languageSpinnerWrapper = new SpinnerWrapper<>(languageLayout, languageTitle, languageSpinner);
        final List<LanguageWrap> languages = Languages.INSTANCE.getLanguageOptions(fragment.getContext());
        // The list is rebuilt on each onCreateView with a synthetic unknown option first (null
        // key, localized unknown label) followed by all available languages, so a selection can
        // always fall back to no language.
        languageOptions = new ArrayList<LanguageWrap>() {{
            add(new LanguageWrap(null, fragment.getResources().getString(R.string.unknown)));
            addAll(languages);
        }};
        // The adapter shows languageOptions as given, so the unknown entry is the first choice in
        // the dropdown.
        languageSpinnerWrapper.setAdapter(new LanguageWrapDropDownAdapter(fragment.getActivity(), languageOptions));
        // *** MARITAL STATUS ***
        maritalLayout = view.findViewById(R.id.maritalLayout);
        linearLayoutList.add(maritalLayout);
        maritalTitle = view.findViewById(R.id.maritalTitle);
        maritalSpinner = view.findViewById(R.id.maritalSpinner);
        maritalSpinnerWrapper = new SpinnerWrapper<>(maritalLayout, maritalTitle, maritalSpinner);
        maritalSpinnerWrapper.setAdapter(new MaritalStatusSpinnerAdapter(fragment.getActivity()));
        // *** BIRTHDAY ***
        birthLayout = view.findViewById(R.id.birthLayout);
        linearLayoutList.add(birthLayout);
        birthTitle = view.findViewById(R.id.birthTitle);
        birthButton = view.findViewById(R.id.birthButton);
        deleteBirthdayButton = view.findViewById(R.id.deleteBirthdayButton);
        deleteBirthdayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resetting to null and restoring the placeholder label keeps field and button
                // text in step, and loadIdentity will then store a null birth date.
                birthday = null;
                birthButton.setText(fragment.getResources().getString(R.string.set_birthday));
            }
        });
        // *** BIRTHDAY button ***
        birthButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the saved birthday, or on today's date when none is set.
                LocalDate dateTime = birthday == null ? LocalDate.now() : birthday;
                LocalDatePickerDialogHelper.showLocalDatePickerDialog(fragment.getActivity(),
                        dateTime, new Function1<LocalDate, Unit>() {
                        @Override
                        public Unit invoke(LocalDate localDate) {
                            birthday = localDate;
                            // The picked date is stored in the field and shown with the shared
                            // local-date formatter; the Kotlin Function1 interface requires a Unit
                            // result, which this Java callback returns as null.
                            birthButton.setText(birthday.format(Formats.INSTANCE.getLocalDateFormatter()));

                            return null;
                        }
                    });
            }
        });
        // *** BIRTH place ***
        birthplaceLayout = view.findViewById(R.id.birthplaceLayout);
        linearLayoutList.add(birthplaceLayout);
        birthplaceTitle = view.findViewById(R.id.birthplaceTitle);
        birthplaceEdit = view.findViewById(R.id.birthplaceEdit);
        birthplaceEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.birthplace)));
    }

    @Override
    public void updateWithIdentity(Identity identity) {

        // Text rows go through updateTextDetail with their getter, edit text and layout; the
        // dropdown and birthday rows below are handled separately.
        IdentityFieldUtils.updateTextDetail(identity.getTitle(), titleEdit, titleLayout);
        IdentityFieldUtils.updateTextDetail(identity.getFirstName(), fNameEdit, fNameLayout);
        IdentityFieldUtils.updateTextDetail(identity.getMiddleName(), midNameEdit, midNameLayout);
        IdentityFieldUtils.updateTextDetail(identity.getLastName(), lNameEdit, lNameLayout);

        // A missing gender is shown as spdb_grUnknown, the value updateViewEditable treats as
        // hiding the row in view mode.
        if (identity.getGender() != null)
            genderSpinnerWrapper.setValue(identity.getGender());
        else
            genderSpinnerWrapper.setValue(SPDBGender.spdb_grUnknown);

        // Starts from the unknown option, then scans for a key equal to the stored language
        // ignoring case; without a break the last match wins, and the unknown entry's null key
        // never matches. For example, a stored "DE" selects an option keyed "de", while a value
        // with no matching key leaves the unknown option selected.
        languageSpinnerWrapper.setValue(languageOptions.get(0));
        if (IdentityFieldUtils.isNotEmpty(identity.getLanguage())) {
           for (LanguageWrap lang : languageOptions){
                if (identity.getLanguage().equalsIgnoreCase(lang.getKey())){
                    languageSpinnerWrapper.setValue(lang);
                }
            }
        }

        // A missing marital status is shown as spdb_msUnknown, the value that hides the row in
        // view mode.
        if (identity.getMaritalStatus() != null)
            maritalSpinnerWrapper.setValue(identity.getMaritalStatus());
        else
            maritalSpinnerWrapper.setValue(SPDBMStatus.spdb_msUnknown);

        // The birthday row bypasses updateTextDetail: a date sets the field, formats it onto the
        // button and shows the row; no date clears the field, shows the set-birthday prompt and
        // hides the row.
        if (identity.getBirthDate() != null) {
            birthday = identity.getBirthDate();
            birthButton.setText(birthday.format(Formats.INSTANCE.getLocalDateFormatter()));
            birthLayout.setVisibility(View.VISIBLE);
        } else {
            birthday = null;
            birthButton.setText(fragment.getResources().getString(R.string.set_birthday));
            birthLayout.setVisibility(View.GONE);
        }

        IdentityFieldUtils.updateTextDetail(identity.getBirthPlace(), birthplaceEdit, birthplaceLayout);
    }

    @Override
    public void updateViewEditable(boolean editable) {
        expandingHeaderWrapper.setEditable(editable);
        titleEdit.setEditable(editable);
        fNameEdit.setEditable(editable);
        midNameEdit.setEditable(editable);
        lNameEdit.setEditable(editable);
        genderSpinnerWrapper.setEditable(editable);
        languageSpinnerWrapper.setEditable(editable);
        maritalSpinnerWrapper.setEditable(editable);

        // The birthday input acts as a button opening the picker, so it is enabled or disabled
        // rather than made editable.
        birthButton.setEnabled(editable);
        IdentityFieldUtils.setVisibleWhenEditable(deleteBirthdayButton, editable);

        birthplaceEdit.setEditable(editable);

        // When it's edit view some fields have to be visible anyway because user should be able to write into these fields :)
        if (editable) {
            // In edit mode every row of this section is forced present, the dropdowns through
            // their wrappers, so each field can be filled.
            IdentityFieldUtils.setAlwaysPresent(titleLayout);
            IdentityFieldUtils.setAlwaysPresent(fNameLayout);
            IdentityFieldUtils.setAlwaysPresent(midNameLayout);
            IdentityFieldUtils.setAlwaysPresent(lNameLayout);
            IdentityFieldUtils.setAlwaysPresent(birthLayout);
            IdentityFieldUtils.setAlwaysPresent(birthplaceLayout);
            genderSpinnerWrapper.setAlwaysPresent();
            languageSpinnerWrapper.setAlwaysPresent();
            maritalSpinnerWrapper.setAlwaysPresent();
        } else {
            // In view mode a dropdown row is shown only when its value differs from its unknown
            // value; the language check compares against the exact index-0 object, and all three
            // read what updateWithIdentity or the user last selected. The birthday row keeps the
            // visibility updateWithIdentity gave it.
            if (genderSpinnerWrapper.getValue() != SPDBGender.spdb_grUnknown)
                genderLayout.setVisibility(View.VISIBLE);
            else
                genderLayout.setVisibility(View.GONE);
            if (languageSpinnerWrapper.getValue() != languageOptions.get(0))
                languageLayout.setVisibility(View.VISIBLE);
            else
                languageLayout.setVisibility(View.GONE);
            if (maritalSpinnerWrapper.getValue() != SPDBMStatus.spdb_msUnknown)
                maritalLayout.setVisibility(View.VISIBLE);
            else
                maritalLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void processDetailsVisibility() {
        // One result object accumulates every row, text rows through IdentityFieldUtils and
        // dropdown rows through their wrappers, before the header reads it.
        IdentityFieldUtils.ProcessDetailsVisibilityResult processDetailsVisibilityResult = new IdentityFieldUtils.ProcessDetailsVisibilityResult();

        IdentityFieldUtils.processDetailVisibility(titleLayout, titleTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(fNameLayout, fNameTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(midNameLayout, midNameTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(lNameLayout, lNameTitle, processDetailsVisibilityResult);

        genderSpinnerWrapper.processDetailsVisibility(processDetailsVisibilityResult);
        languageSpinnerWrapper.processDetailsVisibility(processDetailsVisibilityResult);
        maritalSpinnerWrapper.processDetailsVisibility(processDetailsVisibilityResult);

        IdentityFieldUtils.processDetailVisibility(birthLayout, birthTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(birthplaceLayout, birthplaceTitle, processDetailsVisibilityResult);

        // Called only after all rows are folded in, so the header sees the whole section.
        expandingHeaderWrapper.updateFromFields(processDetailsVisibilityResult);
    }

    @Override
    public Identity loadIdentity(Identity oldIdentity) {
        // Values are written into the object returned by cloneSPItem rather than into oldIdentity,
        // and unset fields keep that object's values.
        Identity newIdentity = (Identity) oldIdentity.cloneSPItem();
        newIdentity.setTitle(titleEdit.getText().toString());
        newIdentity.setFirstName(fNameEdit.getText().toString());
        newIdentity.setMiddleName(midNameEdit.getText().toString());
        newIdentity.setLastName(lNameEdit.getText().toString());
        newIdentity.setGender(genderSpinnerWrapper.getValue());
        // With the unknown option selected its null key is stored, so no language is saved rather
        // than the unknown label.
        newIdentity.setLanguage(languageSpinnerWrapper.getValue().getKey());
        newIdentity.setMaritalStatus(maritalSpinnerWrapper.getValue());
        // Saves the field as last set by updateWithIdentity, the picker or the delete button,
        // which may be null.
        newIdentity.setBirthDate(birthday);
        newIdentity.setBirthPlace(birthplaceEdit.getText().toString());
        return newIdentity;
    }

}
