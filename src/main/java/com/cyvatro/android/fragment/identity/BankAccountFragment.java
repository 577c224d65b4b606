/*
 * Shows one bank account inside a scroll view by handing the work to a BankAccountWidget. Display,
 * the editable toggle, the unsaved-changes check and saving are all passed to the widget, and the
 * save gets a SaveSpItemTools built from the database manager and spItemManager. Ending an edit
 * leaves the screen when the item is already in spItemManager.
 */
package com.cyvatro.android.fragment.identity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.eset.passwordmanager.R;
import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.fragment.SPItemFragment;
import com.cyvatro.android.fragment.SaveSpItemTools;
import com.cyvatro.android.model.id.IdentityBankAccount;

public class BankAccountFragment extends SPItemFragment<IdentityBankAccount> {
    public BankAccountWidget bankAccountWidget;
    
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        InjectorKt.getAppInjector(context).inject(this);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateInnerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ScrollView rootView = (ScrollView) inflater.inflate(R.layout.empty_scroll_view, container, false);
		// The widget gets the current item right after creation, and its delete button opens the
		// fragment's delete dialog.
		bankAccountWidget = new BankAccountWidget(getActivity());
        View view = bankAccountWidget.createView(inflater, container);
        rootView.addView(view);
        bankAccountWidget.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDeleteActualItemDialog();
            }
        });
        bankAccountWidget.setBankAccount(getSPItem());
        // The widget's own header is hidden on this screen.
        bankAccountWidget.headerViewLayout.setVisibility(View.GONE);

		return rootView;
	}
	
	@Override
	public void updateWithSPItem(final IdentityBankAccount bankAccount) {
		bankAccountWidget.updateWithSPItem(bankAccount);
	}
	
	@Override
	public void updateViewEditable(boolean viewEditable) {
		super.updateViewEditable(viewEditable);
		bankAccountWidget.updateViewEditable(viewEditable);
	}
	
	@Override
	public IdentityBankAccount saveSPItem() throws SaveSpItemException {
        final SaveSpItemTools tools = new SaveSpItemTools(spAppManager.getSpdbManager(), spItemManager);
        return bankAccountWidget.saveSPItem(tools);
	}

	@Override
	public boolean isUnsavedChangesExists() {
		return bankAccountWidget.isUnsavedChangesExists();
	}

	@Override
	public void setSPItem(IdentityBankAccount spItem) {
		super.setSPItem(spItem);
		// The null check covers calls made before onCreateInnerView has created the widget; the
		// widget then picks up the item when it is created.
		if (bankAccountWidget != null) {
            bankAccountWidget.setBankAccount(spItem);
        }
	}
	
	@Override
	public void endEdit() {
		super.endEdit();

		// Goes back only when spItemManager already holds the item, so an item that was never
		// stored keeps the screen open.
		if (spItemManager.contains(getSPItem())) {
			getActivity().onBackPressed();
		}
	}
}
