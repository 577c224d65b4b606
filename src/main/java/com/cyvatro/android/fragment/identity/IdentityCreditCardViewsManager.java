/*
 * Lists an identity's credit cards as CreditCardWidget views, one per card, and holds deletions
 * until the nested save. updateWithIdentity rebuilds the widgets from spItemManager, sorted by
 * name. A widget's delete button removes it from the list and queues a stored card in
 * creditCardsToDelete. saveNestedItems saves each remaining widget, then deletes the queued cards.
 * hasUnsavedNestedChanges reports pending widget edits or queued deletions. Adding a card does not
 * add a widget here: addCreditCard opens a separate item screen.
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
import com.cyvatro.android.model.id.IdentityCreditCard;

import java.util.ArrayList;
import java.util.List;

public class IdentityCreditCardViewsManager extends AbstractIdentityViewsManager {

    public LinearLayout ccList;
    public LinearLayout ccClickLayout;
    /**
     * Kept in step with the child views of ccList: both are filled together in updateWithIdentity
     * and both lose an entry together when delete is clicked.
     */
    public List<CreditCardWidget> creditCardWidgets = new ArrayList<>();
    /**
     * Holds only cards whose isNew() returned false when delete was clicked; it is emptied by
     * updateWithIdentity and by saveNestedItems.
     */
    public List<IdentityCreditCard> creditCardsToDelete = new ArrayList<>();

    public IdentityCreditCardViewsManager(IdentityFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(View view) {
        expandingHeaderWrapper = new ExpandingHeaderWrapper(fragment.getActivity(),
                view.findViewById(R.id.crediCardCheckBox),
                (LinearLayout) view.findViewById(R.id.creditCardLayout),
                R.drawable.icon_identity_credit_card,
                R.string.credit_card);

        LinearLayout ccLayout = view.findViewById(R.id.ccLayout);
        ccClickLayout = view.findViewById(R.id.ccClickLayout);
        ccList = view.findViewById(R.id.ccList);

        // Only the add-card row goes into linearLayoutList; the card list container does not.
        linearLayoutList.add(ccClickLayout);

        ccClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCreditCard();
            }
        });
    }

    /**
     * The work runs inside fragment.openFragment. It ends edit mode first if the fragment is in
     * it, then creates a card tied to the current identity's id. The activity is cast to
     * MyDataActivity, so it must be one.
     */
    public final void addCreditCard() {
        fragment.openFragment(() -> {
            if (fragment.isEditMode())
                fragment.endEdit();

            final IdentityCreditCard identityCreditCard = new IdentityCreditCard();
            identityCreditCard.setIdentityID(fragment.getIdentity().getId());

            ((MyDataActivity) fragment.getActivity()).showSpItemScreen(identityCreditCard);
        });
    }

    @Override
    public void updateWithIdentity(Identity identity) {
        // The list is rebuilt from scratch on every update. creditCardsToDelete is cleared
        // here, so deletions queued earlier are dropped along with the old widgets.
        ccList.removeAllViews();
        creditCardsToDelete.clear();
        List<IdentityCreditCard> creditCards = fragment.spItemManager.getCreditCards(identity.getId());
        creditCards = SpItemSortUtils.sortSPItemsByName(creditCards);

        creditCardWidgets.clear();
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());

        for (final IdentityCreditCard creditCard : creditCards) {
            final CreditCardWidget creditCardWidget = new CreditCardWidget(fragment.getActivity());
            final View view = creditCardWidget.createView(inflater, ccList);
            // Every widget inflates the same layout, so the child view ids repeat; excluding the
            // view from its parent's state saving stops a restore from writing one card's field
            // state into another card.
            view.setSaveFromParentEnabled(false);
            creditCardWidget.setCreditCard(creditCard);

            creditCardWidget.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    creditCardWidgets.remove(creditCardWidget);
                    ccList.removeView(view);
                    // Cards with isNew() true are removed from the screen only and are not queued
                    // for deletion.
                    if (!creditCardWidget.getCreditCard().isNew()) {
                        creditCardsToDelete.add(creditCardWidget.getCreditCard());
                    }
                }
            });

            creditCardWidget.expandingHeaderWrapper.onViewRestored();
            creditCardWidgets.add(creditCardWidget);
            ccList.addView(view);
        }

        expandingHeaderWrapper.setEmpty(creditCards.isEmpty());
        // With three cards the label becomes the localized credit card text followed by " (3)";
        // with none, only the text is shown.
        String countStr = creditCards.isEmpty() ? "" : " (" + creditCards.size() + ")";
        expandingHeaderWrapper.sectionLabel.setText(fragment.getString(R.string.credit_card) + countStr);
    }

    @Override
    public void updateViewEditable(boolean editable) {
        expandingHeaderWrapper.setEditable(editable);
        if (editable) {
            ccClickLayout.setVisibility(View.VISIBLE);
        } else {
            ccClickLayout.setVisibility(View.GONE);
        }
        // The editable state is passed to each widget, so each card row follows the section's
        // mode.
        for (CreditCardWidget creditCardWidget : creditCardWidgets) {
            creditCardWidget.updateViewEditable(editable);
        }
    }

    @Override
    public void saveNestedItems(SaveSpItemTools saveSpItemTools) throws SPItemFragment.SaveSpItemException {
        // Remaining widgets are saved before the queued cards are deleted.
        for (CreditCardWidget creditCardWidget : creditCardWidgets) {
            creditCardWidget.saveSPItem(saveSpItemTools);
        }
        for (IdentityCreditCard creditCard : creditCardsToDelete) {
            saveSpItemTools.spdbManager.deleteItem(creditCard, saveSpItemTools.spItemManager);
        }
        // The queue is emptied so a second save does not try to delete the same cards again.
        creditCardsToDelete.clear();
    }

    @Override
    public boolean hasUnsavedNestedChanges() {
        for (CreditCardWidget creditCardWidget : creditCardWidgets) {
            if (creditCardWidget.isUnsavedChangesExists()) {
                return true;
            }
        }
        if(!creditCardsToDelete.isEmpty()){
            return true;
        }
        // With no widget changes and no queued deletions, the base class decides the result.
        return super.hasUnsavedNestedChanges();
    }
}
