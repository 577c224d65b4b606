/*
 * Shows, edits and saves one identity record. On creation it inflates a scrolling layout, collects
 * the rows tagged "edit" and hands the view to a fixed list of section managers. Filling from an
 * identity, switching edit mode, reading the views back, checking for changes and saving each loop
 * over those managers in list order. Saving writes the identity, reloads it from the database,
 * updates the item manager and then lets each manager save its nested items. openFragment guards
 * navigation away from unsaved edits.
 */
package com.cyvatro.android.fragment.identity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eset.passwordmanager.R;
import com.selvalix.spdb.iface.SpdbRetValException;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fragment.DiscardChangesDialog;
import com.cyvatro.android.fragment.SPItemFragment;
import com.cyvatro.android.fragment.SaveSpItemTools;
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.misc.CompareUtils;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.model.id.Identity;

import java.util.ArrayList;
import java.util.List;

public class IdentityFragment extends SPItemFragment<Identity>  {

    /**
     * Filled by createManagers; its order is the order in which sections are created, updated,
     * read back and saved.
     */
    public final List<AbstractIdentityViewsManager> managerList = new ArrayList<>();

    public ScrollView scrollView;

    /**
     * Direct children of the scroll content tagged "edit", shown only in edit mode.
     */
    public List<View> editViews = new ArrayList<>();

    public Button deleteButton;
    public LinearLayout headerViewLayout;
    public TextView nameView;
    public LinearLayout headerEditLayout;
    public EditText nameEdit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection runs in onAttach, before onCreateInnerView, so members it fills are ready when
        // the views are built.
        InjectorKt.getAppInjector(context).inject(this);
    }

    public Identity getIdentity() {
        return getSPItem();
    }

    @Override
    public View onCreateInnerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = (ScrollView) inflater.inflate(R.layout.fragment_identity, container, false);

        deleteButton = scrollView.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDeleteActualItemDialog();
            }
        });
        headerViewLayout = scrollView.findViewById(R.id.headerViewLayout);
        nameView = scrollView.findViewById(R.id.nameView);
        headerEditLayout = scrollView.findViewById(R.id.headerEditLayout);
        nameEdit = scrollView.findViewById(R.id.nameEdit);

        // Only the first child of the ScrollView is scanned, one level deep, so a tagged view
        // nested further down is not collected. Clearing first keeps a repeated view creation from
        // adding duplicates.
        ViewGroup scrollChild = (ViewGroup)scrollView.getChildAt(0);
        editViews.clear();
        for(int i=0;i<scrollChild.getChildCount();i++) {
            View childAt = scrollChild.getChildAt(i);
            if ("edit".equals(childAt.getTag())) {
                editViews.add(childAt);
            }
        }

        // Managers are rebuilt on each view creation so they bind to the newly inflated views, not
        // to views from an earlier inflation.
        createManagers();
        for(AbstractIdentityViewsManager manager : managerList){
            manager.onCreateView(scrollView);
        }

        return scrollView;
    }

    /**
     * Clearing before adding means a repeated call yields seven managers, not fourteen. loadSPItem
     * passes the identity from each manager to the next in this order.
     */
    public final void createManagers(){
        managerList.clear();
        managerList.add(new IdentityPersonViewsManager(this));
        managerList.add(new IdentityContactViewsManager(this));
        managerList.add(new IdentityInternetViewsManager(this));
        managerList.add(new IdentityBusinessViewsManager(this));
        managerList.add(new IdentityBankAccountsViewsManager(this));
        managerList.add(new IdentityFinanceViewsManager(this));
        managerList.add(new IdentityCreditCardViewsManager(this));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        for(AbstractIdentityViewsManager manager : managerList){
            // Gives each manager a chance to react after the widgets' saved state has been
            // restored.
            manager.onViewRestored();
        }
    }

    /**
     * Both name views get the same text, and then each manager fills its own section.
     */
    public void updateWithSPItem(Identity identity){
        nameView.setText(identity.getName());
        nameEdit.setText(identity.getName());
        for(AbstractIdentityViewsManager manager : managerList){
            manager.updateWithIdentity(identity);
        }
    }

    public void updateViewEditable(boolean isEditable) {
        super.updateViewEditable(isEditable);

        if(isEditable){
            headerEditLayout.setVisibility(View.VISIBLE);
            headerViewLayout.setVisibility(View.GONE);
            // Delete is offered only while editing an identity that is not new; in read-only mode
            // it is always hidden.
            if(getSPItem().isNew()){
                deleteButton.setVisibility(View.GONE);
            }else{
                deleteButton.setVisibility(View.VISIBLE);
            }
        }else{
            headerEditLayout.setVisibility(View.GONE);
            headerViewLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        }

        for(View edit : editViews){
            if(isEditable){
                edit.setVisibility(View.VISIBLE);
            }else{
                edit.setVisibility(View.GONE);
            }
        }

        // For each manager the mode is applied before visibility is tallied, because
        // processDetailsVisibility reads the visibility that updateViewEditable has just set.
        for(AbstractIdentityViewsManager manager : managerList){
            manager.updateViewEditable(isEditable);
            manager.processDetailsVisibility();
        }
    }

    /**
     * Starts from cloneSPItem of the displayed identity and sets the name from the edit field.
     * Each manager then receives the previous manager's result and returns the identity to pass
     * on.
     */
    public Identity loadSPItem(){
        Identity identity = (Identity) getSPItem().cloneSPItem();

        identity.setName(nameEdit.getText().toString());
        for(AbstractIdentityViewsManager manager : managerList){
            identity = manager.loadIdentity(identity);
        }

        return identity;
    }

    public Identity saveSPItem() throws SaveSpItemException {
        final SPDBManager spdbManager = spAppManager.getSpdbManager();

        Identity actualIdentity = loadSPItem();

        // A blank name is reported through throwValidationError before anything is written.
        if (TextUtils.isEmpty(actualIdentity.getName())) {
            throwValidationError(getResources().getString(R.string.provide_identity_name));
        }

        // An unchanged existing identity is not written: it is reloaded and pushed to the item
        // manager, and this path returns before the managers are asked to save nested items.
        if (!isUnsavedChangesExists() && !actualIdentity.isNew()) {
            Identity actualIdentityFromDb = spdbManager.loadIdentityById(actualIdentity.getId());
            spItemManager.updateIdentity(actualIdentityFromDb);
            return actualIdentityFromDb;
        }

        if (actualIdentity.isNew()) {
            try {
                // The new id is set on the same object that saveIdentityDetails receives, so the
                // details are stored under the inserted row.
                final long identityId = spdbManager.insertIdentity(actualIdentity);

                actualIdentity.setId(identityId);

                spdbManager.saveIdentityDetails(actualIdentity);

                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        SpDialogs.showSnackbar(
                                getActivity(),
                                getResources().getString(R.string.identity_created),
                                false,
                                SpDialogs.ToastStyle.SUCCESS);
                    }
                });

                // The reloaded identity replaces the one built from the views, so the item manager
                // and the caller both get the database form; the two log calls record the inserted
                // id and the reloaded id.
                Identity actualIdentityFromDb = spdbManager.loadIdentityById(identityId);
                SpLog.log(identityId);
                SpLog.log(actualIdentityFromDb.getId());
                spItemManager.addIdentity(actualIdentityFromDb);
                actualIdentity = actualIdentityFromDb;
            } catch (SpdbRetValException e) {
                // A failed insert or detail save surfaces as one save exception carrying the
                // create message.
                throw new SimpleSaveAccountException(getResources().getString(R.string.could_not_create_identity), e);
            }
        } else {
            try {
                spdbManager.updateIdentity(actualIdentity);

                spdbManager.saveIdentityDetails(actualIdentity);

                runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        SpDialogs.showSnackbar(
                                getActivity(),
                                getResources().getString(R.string.identity_saved),
                                false,
                                SpDialogs.ToastStyle.SUCCESS
                        );
                    }
                });

                Identity actualIdentityFromDb = spdbManager.loadIdentityById(actualIdentity.getId());
                spItemManager.updateIdentity(actualIdentityFromDb);
                actualIdentity = actualIdentityFromDb;
            } catch (SpdbRetValException e) {
                // A failed update surfaces as a save exception with the save message instead of
                // the create one.
                actualIdentity = spdbManager.loadIdentityById(actualIdentity.getId());
                throw new SimpleSaveAccountException(getResources().getString(R.string.could_not_save_identity), e);
            }
        }


        // Nested items are saved only after the identity itself has been written, on both the
        // insert and update paths, and each manager gets its own SaveSpItemTools.
        for (AbstractIdentityViewsManager manager: managerList) {
            manager.saveNestedItems(new SaveSpItemTools(spdbManager, spItemManager));
        }

        return actualIdentity;
    }

    @Override
    public boolean isUnsavedChangesExists() {

        // Compares the displayed identity with one rebuilt from the views and returns true at the
        // first difference. The general comparison runs first, then the listed identity fields one
        // at a time, then each manager's nested items.
        Identity actualIdentity = getSPItem();
        Identity newIdentity = loadSPItem();

        if (!CompareUtils.compareTwoSPItems(actualIdentity, newIdentity)) {
            return true;
        }

        if(!CompareUtils.nullableObjectEquals(actualIdentity.getGender(), newIdentity.getGender())) return true;

        if(!CompareUtils.nullableObjectEquals(actualIdentity.getMaritalStatus(), newIdentity.getMaritalStatus())) return true;

        if(!CompareUtils.nullableObjectEquals(actualIdentity.getBirthDate(), newIdentity.getBirthDate())) return true;
        if(!CompareUtils.nullableObjectEquals(actualIdentity.getHideEmail(), newIdentity.getHideEmail())) return true;
        if(!CompareUtils.nullableObjectEquals(actualIdentity.getReceiveNews(), newIdentity.getReceiveNews())) return true;

        if(!CompareUtils.nullableObjectEquals(actualIdentity.getCountry(), newIdentity.getCountry())) return true;
        if(!CompareUtils.nullableObjectEquals(actualIdentity.getTimezone(), newIdentity.getTimezone())) return true;

        if(!CompareUtils.nullableObjectEquals(actualIdentity.getPayMethod(), newIdentity.getPayMethod())) return true;

        for(AbstractIdentityViewsManager manager : managerList){
            if(manager.hasUnsavedNestedChanges()) return true;
        }

        return false;
    }

    /**
     * Runs function only when leaving is allowed. In edit mode, a new identity with no name
     * entered shows an error and runs nothing, and with no changes it runs at once. A new identity
     * with changes is saved with function passed on, while an existing one asks to save or
     * discard. A dialog result other than SAVE or DISCARD runs nothing. Outside edit mode it runs
     * directly.
     */
    public void openFragment(final Runnable function) {
        if (isEditMode()) {
            if (getIdentity().isNew() && TextUtils.isEmpty(loadSPItem().getName())) {
                SpDialogs.showSnackbar(getActivity(), getResources().getString(R.string.provide_identity_name), false, SpDialogs.ToastStyle.ERROR);
            } else if (!isUnsavedChangesExists()) {
                function.run();
            } else if(getIdentity().isNew()) {
                saveSPItem(function);
            } else {
                DiscardChangesDialog.discardChangesDialog(getActivity()).subscribe(result -> {
                            switch (result) {
                                case SAVE: {
                                    saveSPItem(function);
                                    break;
                                }
                                case DISCARD: {
                                    function.run();
                                    break;
                                }
                            }
                        }
                );
            }
        } else {
            function.run();
        }
    }
}
