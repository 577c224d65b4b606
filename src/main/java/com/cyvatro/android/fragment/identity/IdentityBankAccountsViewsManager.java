/*
 * Shows the bank accounts that belong to an identity, one BankAccountWidget row each inside
 * baList, and saves or deletes them with the identity. updateWithIdentity rebuilds every row from
 * the item manager, sorted by name, and throws away pending deletions. Deleting a row removes it
 * from the screen at once but only queues accounts that already exist; saveNestedItems deletes
 * them after the remaining rows are saved. Adding an account does not create an inline row: it
 * leaves edit mode and opens a separate item screen for a new account tied to this identity.
 */
package com.cyvatro.android.fragment.identity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eset.passwordmanager.R;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.fragment.SPItemFragment;
import com.cyvatro.android.fragment.SaveSpItemTools;
import com.cyvatro.android.misc.SpItemSortUtils;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.model.id.IdentityBankAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for managing bank accounts part of identity item
 */
public class IdentityBankAccountsViewsManager extends AbstractIdentityViewsManager {

    /**
     * baList holds the widget views, and baWidgets lists the same widgets in the same order;
     * basToDelete holds only accounts that are not new and were removed since the last rebuild or
     * save.
     */
    public LinearLayout baList;
    public LinearLayout baClickLayout;

    public List<BankAccountWidget> baWidgets = new ArrayList<BankAccountWidget>();
    public List<IdentityBankAccount> basToDelete = new ArrayList<IdentityBankAccount>();

    public IdentityBankAccountsViewsManager(IdentityFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(View rootView) {
        expandingHeaderWrapper = new ExpandingHeaderWrapper(
                fragment.getActivity(),
                rootView.findViewById(R.id.bankAccountsCheckBox),
                (LinearLayout) rootView.findViewById(R.id.bankAccountsLayout),
                R.drawable.icon_identity_finance,
                R.string.bank_accounts);

        baList = rootView.findViewById(R.id.baList);
        LinearLayout baLayout = rootView.findViewById(R.id.baLayout);

        baClickLayout = rootView.findViewById(R.id.baClickLayout);
        linearLayoutList.add(baClickLayout);
        baClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBankAccount();
            }
        });
    }

    /**
     * Runs inside fragment.openFragment. Any edit in progress is ended before the new account
     * screen opens. The new account gets the identity's id so it is linked to this identity. The
     * host activity must be a MyDataActivity, or the cast fails.
     */
    public final void addBankAccount() {
        fragment.openFragment(new Runnable() {
            public void run() {
                if (fragment.isEditMode()) {
                    fragment.endEdit();
                }

                IdentityBankAccount iba = new IdentityBankAccount();
                iba.setIdentityID(fragment.getIdentity().getId());
                ((MyDataActivity) fragment.getActivity()).showSpItemScreen(iba);
            }
        });
    }

    @Override
    public void updateWithIdentity(Identity identity) {
        // Clearing basToDelete here means a rebuild drops any deletions that were not yet saved.
        baList.removeAllViews();
        baWidgets.clear();
        basToDelete.clear();

        List<IdentityBankAccount> bankAccounts = SpItemSortUtils.sortSPItemsByName(fragment.spItemManager.getBankAccounts(identity.getId()));
        LayoutInflater layoutInflater = LayoutInflater.from(fragment.getActivity());
        for (final IdentityBankAccount ba : bankAccounts) {
            final BankAccountWidget baWidget = new BankAccountWidget(fragment.getActivity());

            final View baView = baWidget.createView(layoutInflater, baList);
            // Stops the parent's saved instance state from being dispatched into this row; each
            // row's content comes from setBankAccount instead.
            baView.setSaveFromParentEnabled(false);

            baWidget.setBankAccount(ba);
            baWidget.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    baList.removeView(baView);
                    baWidgets.remove(baWidget);
                    // A new account was never stored, so removing its row is enough and nothing is
                    // queued for deletion.
                    if (!baWidget.getBankAccount().isNew()) {
                        basToDelete.add(baWidget.getBankAccount());
                    }
                }
            });

            baWidget.expandingHeaderWrapper.onViewRestored();
            baList.addView(baView);
            baWidgets.add(baWidget);
        }

        expandingHeaderWrapper.setEmpty(bankAccounts.isEmpty());
        // With 3 accounts the label becomes the bank accounts string followed by " (3)"; with
        // none, no suffix is added and the header is marked empty.
        String countSuffix = bankAccounts.isEmpty() ? "" : " (" + bankAccounts.size() + ")";
        expandingHeaderWrapper.sectionLabel.setText(fragment.getString(R.string.bank_accounts) + countSuffix);
    }

    @Override
    public void updateViewEditable(boolean editable) {
        // The add row appears only in edit mode. Each existing widget then follows the same
        // editable state.
        if (editable) {
            expandingHeaderWrapper.setEditable(editable);
            baClickLayout.setVisibility(View.VISIBLE);
        }
        else {
            expandingHeaderWrapper.setEditable(editable);
            baClickLayout.setVisibility(View.GONE);
        }

        for (BankAccountWidget baw : baWidgets) {
            baw.updateViewEditable(editable);
        }
    }

    /**
     * Order: the base class saves first, then each remaining widget, then queued deletions are
     * removed. If a widget save throws, no deletions run and the queue is kept.
     */
    @Override
    public void saveNestedItems(SaveSpItemTools tools) throws SPItemFragment.SaveSpItemException {
        super.saveNestedItems(tools);

        for (BankAccountWidget baw : baWidgets) {
            baw.saveSPItem(tools);
        }

        // delete old
        for (IdentityBankAccount ba : basToDelete) {
            tools.spdbManager.deleteItem(ba, tools.spItemManager);
        }
        // Clearing the queue after deleting stops a second save from deleting the same accounts
        // again.
        basToDelete.clear();
    }

    /**
     * Reports changes if any widget has unsaved edits or any deletion is queued; only otherwise
     * does it defer to the base class.
     */
    @Override
    public boolean hasUnsavedNestedChanges() {
        for (BankAccountWidget baw : baWidgets) {
            if (baw.isUnsavedChangesExists()) {
                return true;
            }
        }

        if (!basToDelete.isEmpty()) {
            return true;
        }

        return super.hasUnsavedNestedChanges();
    }
}
