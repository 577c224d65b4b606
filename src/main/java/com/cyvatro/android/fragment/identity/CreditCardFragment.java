/*
 * Shows one credit card on its own scrollable page by hosting a CreditCardWidget. It forwards the
 * SPItemFragment callbacks (refresh, edit mode, save and the unsaved-change check) to that widget.
 * The widget exists only from onCreateInnerView onward, so setSPItem checks for null before using
 * it.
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
import com.cyvatro.android.logging.SpLog;
import com.cyvatro.android.model.id.IdentityCreditCard;

public class CreditCardFragment extends SPItemFragment<IdentityCreditCard> {
    public CreditCardWidget creditCardWidget;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The app injector fills this fragment's injected dependencies on attach, ahead of the
        // view and save callbacks that use spAppManager and spItemManager.
        InjectorKt.getAppInjector(context).inject(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateInnerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SpLog.log(CreditCardFragment.class.getSimpleName()+":onCreateView");
        ScrollView creditCardFragment = (ScrollView)inflater.inflate(R.layout.empty_scroll_view, container, false);

        creditCardWidget = new CreditCardWidget(getActivity());
        creditCardFragment.addView(creditCardWidget.createView(inflater, creditCardFragment));

        creditCardWidget.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDeleteActualItemDialog();
            }
        });
        creditCardWidget.setCreditCard(getSPItem());
        creditCardWidget.headerViewLayout.setVisibility(View.GONE);

        return creditCardFragment;
    }

    @Override
    public void updateWithSPItem(IdentityCreditCard spItem) {
        creditCardWidget.updateWithSPItem(spItem);
    }

    @Override
    public void updateViewEditable(boolean viewEditable) {
        creditCardWidget.updateViewEditable(viewEditable);
    }

    @Override
    public IdentityCreditCard saveSPItem() throws SaveSpItemException {
        // A new SaveSpItemTools is built on each save from the current SPDB manager and item
        // manager.
        return creditCardWidget.saveSPItem(new SaveSpItemTools(spAppManager.getSpdbManager(), spItemManager));
    }

    @Override
    public boolean isUnsavedChangesExists() {
        return creditCardWidget.isUnsavedChangesExists();
    }

    @Override
    public void setSPItem(IdentityCreditCard SPItem) {
        super.setSPItem(SPItem);
        // Before onCreateInnerView the widget is still null. The item stored by super.setSPItem is
        // then applied later, through getSPItem in onCreateInnerView.
        if(creditCardWidget != null) {
            creditCardWidget.setCreditCard(SPItem);
        }
    }

    @Override
    public void endEdit() {
        super.endEdit();

        // After editing ends, the page leaves through onBackPressed only when the item manager
        // contains this item. Otherwise the page stays open.
        if(spItemManager.contains(getSPItem())) {
            getActivity().onBackPressed();
        }
    }
}
