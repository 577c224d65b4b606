/*
 * Drives the identity screens end to end under Robolectric. A stored identity is written straight
 * to the database, then opened through the main list and the Identities list. It is then edited,
 * and credit cards and bank accounts are added from its screen. After each UI action the helpers
 * idle so the main looper settles before anything is read. Every check of stored data reads the
 * database again through db() instead of trusting what the screen shows.
 */
package com.cyvatro.android.fragment.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.fragment.SPItemFragment;
import com.cyvatro.android.lists.SPItemsListFragment;
import com.cyvatro.android.lists.SPItemsMainListFragment;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.model.id.IdentityBankAccount;
import com.cyvatro.android.model.id.IdentityCreditCard;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Identities, and the credit cards and bank accounts added from an identity's screen. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    /**
     * Looked up again on each call from the running app's component.
     */
    static SPDBManager db() {
        return Flow.app().appComponent.getSpAppManager().getSpdbManager();
    }

    static void tapRow(ListView list, int position) {
        // Builds the row view from the adapter and passes the adapter's own item id, so the list's
        // click listener gets the position and id a real tap would give. The 300 ms idle lets the
        // next screen fragment come up.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Flow.idle(300);
    }

    static void menu(SPItemFragment<?> fragment, int id) {
        // Fires the toolbar item as if it were picked from the menu; flag 0 asks for no extra
        // behaviour. The idle lets the edit or save switch finish.
        fragment.toolbar.getMenu().performIdentifierAction(id, 0);
        Flow.idle(200);
    }

    static String text(SPItemFragment<?> fragment, int id) {
        // The cast is not checked, so the id must name an EditText in the fragment's current view.
        return ((EditText) fragment.getView().findViewById(id)).getText().toString();
    }

    static void type(SPItemFragment<?> fragment, int id, String value) {
        ((EditText) fragment.getView().findViewById(id)).setText(value);
    }

    /**
     * The identity has no country, which its form reads as the "unknown" option (key ""), so in edit
     * mode the screen always sees unsaved changes and asks first: Save, then the new item's screen opens.
     */
    static void saveWhenAsked(MyDataActivity vault) {
        // Lets the confirmation dialog be shown before it is fetched as the latest dialog.
        Flow.idle(200);
        ((SPDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        // Done once the identity screen is no longer current, that is, once the new item's screen
        // has replaced it.
        Flow.waitFor(() -> !(vault.getCurrentScreenFragment() instanceof IdentityFragment));
    }

    /** A stored identity (the free licence forbids adding one on the screens), opened from the Identities list. */
    static IdentityFragment openStoredIdentity(MyDataActivity vault) {
        Identity identity = new Identity();
        identity.setName("Personal");
        identity.setFirstName("Jane");
        identity.setLastName("Doe");
        identity.setEmailContact("jane@example.org");
        // The id returned by the insert is set on the same object before saveIdentityDetails
        // receives it, so the details are saved with the new row's id.
        identity.setId(db().insertIdentity(identity));
        db().saveIdentityDetails(identity);
        // Refreshes the app manager's cache after the direct database writes and before the lists
        // are browsed.
        Flow.app().appComponent.getSpAppManager().cache();
        Flow.idle(300);
        // Row 2 of the main list is Identities; the rows are Web accounts, App accounts,
        // Identities and Sharing center, as VaultListsTest checks. Row 0 of that list then opens
        // the stored identity.
        tapRow(((SPItemsMainListFragment) vault.getCurrentScreenFragment()).getListView(), 2);
        tapRow(((SPItemsListFragment) vault.getCurrentScreenFragment()).getListView(), 0);
        return (IdentityFragment) vault.getCurrentScreenFragment();
    }

    @Test
    public void identityPersonAndContactFieldsAreShownAndEditedFieldsStored() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        IdentityFragment screen = openStoredIdentity(vault);
        assertEquals("Personal", screen.nameView.getText().toString());
        assertEquals("Jane", text(screen, R.id.fNameEditText));
        assertEquals("Doe", text(screen, R.id.lNameEditText));
        assertEquals("jane@example.org", text(screen, R.id.emailEdit));

        // The edits below only change the fields; it is the save that has to carry them to the
        // database.
        menu(screen, R.id.menu_edit);
        type(screen, R.id.fNameEditText, "Janet");
        type(screen, R.id.emailEdit, "janet@example.org");
        menu(screen, R.id.menu_save);
        // Waits for the screen to leave edit mode before the stored row is read back.
        Flow.waitFor(() -> !screen.isEditMode());

        Identity stored = db().loadIdentityById(screen.getIdentity().getId());
        assertEquals("Janet", stored.getFirstName());
        // The last name was not touched, so it keeps its stored value through the save.
        assertEquals("Doe", stored.getLastName());
        assertEquals("janet@example.org", stored.getEmailContact());
        assertEquals("Janet", text(screen, R.id.fNameEditText));

        // the identity's name is required
        menu(screen, R.id.menu_edit);
        screen.nameEdit.setText("");
        menu(screen, R.id.menu_save);
        // A blank name is refused with the provide_identity_name snackbar, and the next line
        // confirms the stored name did not change.
        Flow.waitFor(() -> vault.getString(R.string.provide_identity_name).equals(Flow.snackbar(vault)));
        assertEquals("Personal", db().loadIdentityById(stored.getId()).getName());
    }

    @Test
    public void creditCardAndBankAccountAddedFromIdentityScreenAreStored() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        IdentityFragment identityScreen = openStoredIdentity(vault);
        // The id is kept as a number because the identity screen is looked up again after other
        // screens have come and gone.
        long identityId = identityScreen.getIdentity().getId();

        // credit card: the identity screen's own row (not gated by the licence)
        menu(identityScreen, R.id.menu_edit);
        // Tapping the credit-card row while in edit mode brings up the unsaved-changes prompt that
        // saveWhenAsked answers.
        identityScreen.getView().findViewById(R.id.ccClickLayout).performClick();
        saveWhenAsked(vault);
        CreditCardFragment cardScreen = (CreditCardFragment) vault.getCurrentScreenFragment();
        assertTrue(cardScreen.isEditMode());
        cardScreen.creditCardWidget.nameEdit.setText("Visa");
        // more digits than a card number has are left as typed; a card number is grouped by four
        cardScreen.creditCardWidget.numberEdit.setText("41111111111111111111");
        // Twenty digits are more than a 16-digit card number holds, so the field does not group
        // them.
        assertEquals("41111111111111111111", cardScreen.creditCardWidget.numberEdit.getText().toString());
        // a number pasted with dashes keeps them, with no spaces put in among them
        cardScreen.creditCardWidget.numberEdit.setText("4111-1111-1111-1111");
        assertEquals("4111-1111-1111-1111", cardScreen.creditCardWidget.numberEdit.getText().toString());
        cardScreen.creditCardWidget.numberEdit.setText("4111111111111111");
        // Sixteen plain digits become four groups of four: 4111 1111 1111 1111.
        assertEquals("4111 1111 1111 1111", cardScreen.creditCardWidget.numberEdit.getText().toString());
        menu(cardScreen, R.id.menu_save);
        Flow.waitFor(() -> vault.getCurrentScreenFragment() instanceof IdentityFragment);
        List<IdentityCreditCard> cards = db().getCreditCards(identityId);
        assertEquals(1, cards.size());
        assertEquals("Visa", cards.get(0).getName());
        // The grouping spaces exist only in the field; the number is stored as the 16 digits
        // without them.
        assertEquals("4111111111111111", cards.get(0).getNumber());

        // bank account: the identity screen's own row
        identityScreen = (IdentityFragment) vault.getCurrentScreenFragment();
        // Uses the identity screen that is current now, not the reference taken before the card
        // screen opened.
        menu(identityScreen, R.id.menu_edit);
        identityScreen.getView().findViewById(R.id.baClickLayout).performClick();
        saveWhenAsked(vault);
        BankAccountFragment bankScreen = (BankAccountFragment) vault.getCurrentScreenFragment();
        // a bank account needs a name
        menu(bankScreen, R.id.menu_save);
        // Saving with the name empty is refused with a snackbar and the screen stays open, so the
        // same bankScreen is filled in next.
        Flow.waitFor(() -> vault.getString(R.string.provide_name_for_bank_account).equals(Flow.snackbar(vault)));
        bankScreen.bankAccountWidget.nameEdit.setText("Savings");
        bankScreen.bankAccountWidget.accNumEdit.setText("12-3456");
        menu(bankScreen, R.id.menu_save);
        Flow.waitFor(() -> vault.getCurrentScreenFragment() instanceof IdentityFragment);
        List<IdentityBankAccount> banks = db().getBankAccounts(identityId);
        assertEquals(1, banks.size());
        assertEquals("Savings", banks.get(0).getName());
        // The dash in the account number is stored as typed.
        assertEquals("12-3456", banks.get(0).getAccountNumber());

        // the identity screen lists both
        View shown = vault.getCurrentScreenFragment().getView();
        // Each list holds one child view per item just added: one card and one bank account.
        assertEquals(1, ((android.view.ViewGroup) shown.findViewById(R.id.ccList)).getChildCount());
        assertEquals(1, ((android.view.ViewGroup) shown.findViewById(R.id.baList)).getChildCount());

        // a card deleted in an edit that is then discarded stays stored through the next save
        IdentityFragment shownScreen = (IdentityFragment) vault.getCurrentScreenFragment();
        // In edit mode the only listed card is then deleted from its row, but nothing is saved
        // yet.
        menu(shownScreen, R.id.menu_edit);
        ((android.view.ViewGroup) shown.findViewById(R.id.ccList)).getChildAt(0).findViewById(R.id.deleteButton).performClick();
        shownScreen.onBack();
        // The negative button of the leave-edit dialog discards the pending edit, deletion
        // included.
        Flow.idle(200);
        ((SPDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
        Flow.waitFor(() -> !shownScreen.isEditMode());
        menu(shownScreen, R.id.menu_edit);
        // An edit and a save with no changes; afterwards the card must still be in the database.
        menu(shownScreen, R.id.menu_save);
        Flow.waitFor(() -> !shownScreen.isEditMode());
        assertEquals(1, db().getCreditCards(identityId).size());
    }
}
