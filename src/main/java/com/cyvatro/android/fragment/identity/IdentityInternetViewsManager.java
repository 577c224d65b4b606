/*
 * Manages one collapsible section of an identity screen holding eight text rows: favourite login,
 * Yahoo, MSN, AOL, Skype, ICQ, security question and security answer. onCreateView looks up every
 * view and must run first, because each other method dereferences the fields it assigns and would
 * throw a NullPointerException while they are still null. updateWithIdentity pushes identity
 * values into the rows, and updateViewEditable switches the section between viewing and editing.
 * processDetailsVisibility folds each row's state into one result that drives the header, and
 * loadIdentity reads the edited text back into an Identity. Each row layout is also registered in
 * the inherited linearLayoutList shared with the base class.
 */
package com.cyvatro.android.fragment.identity;

import android.view.View;
import android.widget.LinearLayout;

import com.eset.passwordmanager.R;
import com.cyvatro.android.misc.MiscMethods;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.widget.SpTextInputEditText;
import com.cyvatro.android.widget.SpTextInputLayout;

public class IdentityInternetViewsManager extends AbstractIdentityViewsManager {

    /**
     * Each row is kept as three views: the LinearLayout whose visibility changes, the
     * SpTextInputLayout title wrapping the input, and the SpTextInputEditText holding the value;
     * all stay null until onCreateView assigns them.
     */
    public LinearLayout favLoginLayout;
    public SpTextInputLayout favLoginTitle;
    public SpTextInputEditText favLoginEdit;

    public LinearLayout yahooLayout;
    public SpTextInputLayout yahooTitle;
    public SpTextInputEditText yahooEdit;

    public LinearLayout msnLayout;
    public SpTextInputLayout msnTitle;
    public SpTextInputEditText msnEdit;

    public LinearLayout aolLayout;
    public SpTextInputLayout aolTitle;
    public SpTextInputEditText aolEdit;

    public LinearLayout skypeLayout;
    public SpTextInputLayout skypeTitle;
    public SpTextInputEditText skypeEdit;

    public LinearLayout icqLayout;
    public SpTextInputLayout icqTitle;
    public SpTextInputEditText icqEdit;

    public LinearLayout questionLayout;
    public SpTextInputLayout questionTitle;
    public SpTextInputEditText questionEdit;

    public LinearLayout answerLayout;
    public SpTextInputLayout answerTitle;
    public SpTextInputEditText answerEdit;

    public IdentityInternetViewsManager(IdentityFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(View view) {
        // The header is built from the section checkbox and its container layout, with this
        // section's icon and label; processDetailsVisibility later reports the rows' combined
        // state to it through updateFromFields.
        expandingHeaderWrapper = new ExpandingHeaderWrapper(
                fragment.getActivity(),
                view.findViewById(R.id.internetCheckBox),
                view.findViewById(R.id.internetLayout),
                R.drawable.icon_identity_internet,
                R.string.internet);

        // *** FAVOURITE LOGIN ***
        favLoginLayout = view.findViewById(R.id.favLoginLayout);
        // Adding the row layout to the inherited list lets the base class reach every row of this
        // section; the same add follows each row lookup below, in display order.
        linearLayoutList.add(favLoginLayout);
        favLoginTitle = view.findViewById(R.id.favLoginTitle);
        favLoginEdit = view.findViewById(R.id.favLoginEdit);
        // The value gets a MiscMethods.LongClickCopyListener built from the row's localized label,
        // here the favourite-login string; every row below gets its own listener with its own
        // label.
        favLoginEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.favourite_login)));
        // *** YAHOO ***
        yahooLayout = view.findViewById(R.id.yahooLayout);
        linearLayoutList.add(yahooLayout);
        yahooTitle = view.findViewById(R.id.yahooTitle);
        yahooEdit = view.findViewById(R.id.yahooEdit);
        yahooEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.yahoo)));
        // *** MSN ***
        msnLayout = view.findViewById(R.id.msnLayout);
        linearLayoutList.add(msnLayout);
        msnTitle = view.findViewById(R.id.msnTitle);
        msnEdit = view.findViewById(R.id.msnEdit);
        msnEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.msn)));
        // *** AOL ***
        aolLayout = view.findViewById(R.id.aolLayout);
        linearLayoutList.add(aolLayout);
        aolTitle = view.findViewById(R.id.aolTitle);
        aolEdit = view.findViewById(R.id.aolEdit);
        aolEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.aol)));
        // *** SKYPE ***
        skypeLayout = view.findViewById(R.id.skypeLayout);
        linearLayoutList.add(skypeLayout);
        skypeTitle = view.findViewById(R.id.skypeTitle);
        skypeEdit = view.findViewById(R.id.skypeEdit);
        skypeEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.skype)));
        // *** ICQ ***
        icqLayout = view.findViewById(R.id.icqLayout);
        linearLayoutList.add(icqLayout);
        icqTitle = view.findViewById(R.id.icqTitle);
        icqEdit = view.findViewById(R.id.icqEdit);
        icqEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.icq)));
        // *** QUESTION ***
        questionLayout = view.findViewById(R.id.questionLayout);
        linearLayoutList.add(questionLayout);
        questionTitle = view.findViewById(R.id.questionTitle);
        questionEdit = view.findViewById(R.id.questionEdit);
        questionEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.security_question)));
        // *** ANSWER ***
        answerLayout = view.findViewById(R.id.answerLayout);
        linearLayoutList.add(answerLayout);
        answerTitle = view.findViewById(R.id.answerTitle);
        answerEdit = view.findViewById(R.id.answerEdit);
        answerEdit.setOnLongClickListener(new MiscMethods.LongClickCopyListener(fragment.getString(
                R.string.security_answer)));
    }

    @Override
    public void updateWithIdentity(Identity identity) {
        // Each call pairs one Identity getter with the matching edit text and row layout, so
        // adding a field means passing its getter, edit text and layout together here and adding
        // the matching setter in loadIdentity.
        IdentityFieldUtils.updateTextDetail(identity.getFavLogin(), favLoginEdit, favLoginLayout);
        IdentityFieldUtils.updateTextDetail(identity.getYahoo(), yahooEdit, yahooLayout);
        IdentityFieldUtils.updateTextDetail(identity.getMsn(), msnEdit, msnLayout);
        IdentityFieldUtils.updateTextDetail(identity.getAol(), aolEdit, aolLayout);
        IdentityFieldUtils.updateTextDetail(identity.getSkype(), skypeEdit, skypeLayout);
        IdentityFieldUtils.updateTextDetail(identity.getIcq(), icqEdit, icqLayout);
        IdentityFieldUtils.updateTextDetail(identity.getSecurityQuestion(), questionEdit, questionLayout);
        IdentityFieldUtils.updateTextDetail(identity.getSecurityAnswer(), answerEdit, answerLayout);
    }

    @Override
    public void updateViewEditable(boolean editable) {
        // The header's editable state is switched first so the section control and its fields
        // change together.
        expandingHeaderWrapper.setEditable(editable);
        // The favourite-login row is switched through its edit text alone, while the other seven
        // rows go through setTextFieldEditable, which also receives the row's title wrapper.
        favLoginEdit.setEditable(editable);
        IdentityFieldUtils.setTextFieldEditable(yahooTitle, yahooEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(msnTitle, msnEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(aolTitle, aolEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(skypeTitle, skypeEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(icqTitle, icqEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(questionTitle, questionEdit, editable);
        IdentityFieldUtils.setTextFieldEditable(answerTitle, answerEdit, editable);
        // When it's edit view some fields have to be visible anyway because user should be able to write into these fields :)
        if (editable) {
            // Only the favourite-login layout is forced present in edit mode; the other row
            // layouts are not touched by this method.
            IdentityFieldUtils.setAlwaysPresent(favLoginLayout);
        }
    }

    @Override
    public void processDetailsVisibility() {
        // A fresh result object is shared by all eight calls so it accumulates the state of the
        // whole section before the header reads it.
        IdentityFieldUtils.ProcessDetailsVisibilityResult processDetailsVisibilityResult = new IdentityFieldUtils.ProcessDetailsVisibilityResult();

        // Rows are folded in the same order they are looked up in onCreateView, pairing each
        // layout with its title wrapper.
        IdentityFieldUtils.processDetailVisibility(favLoginLayout, favLoginTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(yahooLayout, yahooTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(msnLayout, msnTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(aolLayout, aolTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(skypeLayout, skypeTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(icqLayout, icqTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(questionLayout, questionTitle, processDetailsVisibilityResult);
        IdentityFieldUtils.processDetailVisibility(answerLayout, answerTitle, processDetailsVisibilityResult);

        // Called only after every row has been folded in, so the header sees the complete section
        // state.
        expandingHeaderWrapper.updateFromFields(processDetailsVisibilityResult);
    }

    @Override
    public Identity loadIdentity(Identity oldIdentity) {
        // The edits are written into the object returned by cloneSPItem rather than into
        // oldIdentity itself, and any field this section does not set keeps that object's value.
        Identity newIdentity = (Identity) oldIdentity.cloneSPItem();
        // getText().toString() turns an empty field into an empty string, so a cleared row is
        // stored as "" rather than null.
        newIdentity.setFavLogin(favLoginEdit.getText().toString());
        newIdentity.setYahoo(yahooEdit.getText().toString());
        newIdentity.setMsn(msnEdit.getText().toString());
        newIdentity.setAol(aolEdit.getText().toString());
        newIdentity.setSkype(skypeEdit.getText().toString());
        newIdentity.setIcq(icqEdit.getText().toString());
        newIdentity.setSecurityQuestion(questionEdit.getText().toString());
        newIdentity.setSecurityAnswer(answerEdit.getText().toString());
        return newIdentity;
    }
}
