/*
 * Exercises the vault database directly, and through AccountsController for saving and removing
 * logins. Every test creates a store with createAndOpen, inserts items, and often closes and
 * reopens it to prove the data was persisted. The insert calls return ids, which the helpers write
 * back onto the model objects because later lookups such as getLoginsForAccount and getCreditCards
 * go by those ids. A return value of 0 from create and open is what the tests treat as success.
 */
package com.cyvatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.cyvatro.android.accounts.AccountsController;
import com.cyvatro.android.accounts.SaveAccountException;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.model.id.Identity;
import com.cyvatro.android.model.id.IdentityCreditCard;
import com.cyvatro.android.model.memo.Memo;
import com.selvalix.spdb.iface.constants.RetVal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The vault database as SpAppManager.createSpdb uses it: create, open, store, close, reopen. */
@RunWith(RobolectricTestRunner.class)
public class SPDBManagerTest {

    /**
     * create alone is not enough to store items; the store must also be opened before any insert.
     * Both calls are expected to return 0.
     */
    private static SPDBManager createAndOpen() {
        SPDBManager db = new SPDBManager();
        assertEquals(0, db.create(Flow.PASSWORD));
        assertEquals(0, db.open(Flow.PASSWORD));
        return db;
    }

    private static AccountLogin login(String user, String password) {
        AccountLogin l = new AccountLogin();
        l.setUsername(user);
        l.setPassword(password);
        return l;
    }

    /**
     * The id returned by insertWebAccount is stored on the account, because insertAccountLogin
     * takes the account object and later reads go by account id.
     */
    private static AccountWeb webAccount(SPDBManager db, String name, String url) {
        AccountWeb acc = new AccountWeb();
        acc.setName(name);
        acc.setUrl(url);
        acc.setId(db.insertWebAccount(acc));
        return acc;
    }

    @Test
    public void storedItemsReadBackAfterReopen() {
        SPDBManager db = createAndOpen();
        AccountWeb acc = webAccount(db, "Mail", "https://mail.example.org");
        // Two logins on one account are inserted to check that both come back under the same
        // account id.
        db.insertAccountLogin(login("alice", "pw-a"), acc);
        db.insertAccountLogin(login("bob", "pw-b"), acc);

        Memo memo = new Memo();
        memo.setName("Safe");
        memo.setMemo("Code 1234");
        db.insertMemo(memo);

        Identity identity = new Identity();
        identity.setName("Me");
        // The identity's id is set before saveIdentityDetails runs and before the card takes it as
        // its identityID, so both the details and the card attach to the stored row.
        identity.setId(db.insertIdentity(identity));
        identity.setFirstName("Alice");
        db.saveIdentityDetails(identity);
        IdentityCreditCard card = new IdentityCreditCard();
        card.setIdentityID(identity.getId());
        card.setName("Visa");
        // The number is stored with spaces but is expected back without them, so the spaces are
        // removed somewhere between save and read.
        card.setNumber("4111 1111 1111 1111");
        card.setExpiration(LocalDate.of(2031, 5, 1));
        card.setId(db.insertCreditCard(card));
        db.saveCreditCardDetails(card);
        // The store is closed and a separate SPDBManager instance is opened, so the reads below
        // come from storage and not from the first object's memory.
        db.close();

        // No create call is made here; open with the same password finds the store the first
        // instance wrote.
        SPDBManager again = new SPDBManager();
        assertEquals(0, again.open(Flow.PASSWORD));
        List<AccountWeb> accounts = again.getWebAccounts();
        assertEquals(1, accounts.size());
        assertEquals("Mail", accounts.get(0).getName());
        assertEquals("https://mail.example.org", accounts.get(0).getUrl());
        List<String> users = new ArrayList<>();
        for (AccountLogin l : again.getLoginsForAccount(accounts.get(0).getId()))
            users.add(l.getUsername() + ":" + l.getPassword());
        // The tests do not rely on the order in which logins come back; sorting makes the
        // comparison order-independent.
        users.sort(null);
        assertEquals(Arrays.asList("alice:pw-a", "bob:pw-b"), users);

        // The memo text is compared after trim, so whitespace that the stored document adds around
        // the text does not fail the test.
        assertEquals("Code 1234", again.getMemos().get(0).getPlainDoc().trim());

        List<Identity> identities = again.getIdentities();
        assertEquals("Me", identities.get(0).getName());
        assertEquals("Alice", identities.get(0).getFirstName());
        IdentityCreditCard readCard = again.getCreditCards(identities.get(0).getId()).get(0);
        assertEquals("Visa", readCard.getName());
        assertEquals("4111111111111111", readCard.getNumber());
        assertEquals(LocalDate.of(2031, 5, 1), readCard.getExpiration());
        again.close();
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneStillOpens() {
        SPDBManager db = createAndOpen();
        db.close();

        SPDBManager other = new SPDBManager();
        // A wrong password returns a specific code and leaves the object CLOSED. The same object
        // then opens with the right password, so a failed attempt does not block a retry.
        assertEquals(RetVal.SPDB_RET_INCORRECT_PASSWORD, other.open("not-the-password"));
        assertEquals(SPDBManager.OpenStatus.CLOSED, other.getOpenStatus());
        assertEquals(0, other.open(Flow.PASSWORD));
        other.close();
    }

    /**
     * The context and spItemManager fields are set by hand here. spItemManager comes from the
     * application's SpAppManager, so the controller checks against the app's item lists.
     */
    private static AccountsController accountsController() {
        AccountsController controller = new AccountsController();
        controller.context = Flow.app();
        controller.spItemManager = Flow.app().appComponent.getSpAppManager().spItemManager;
        return controller;
    }

    @Test
    public void aSecondLoginWithTheSameUsernameIsRefusedWithItsMessage() throws Exception {
        SPDBManager db = createAndOpen();
        AccountWeb acc = webAccount(db, "Bank", "https://bank.example.org");
        // The first save of carol succeeds; saveLogins collects messages in the StringBuilder
        // passed to it.
        accountsController().saveLogins(db, new ArrayList<>(Arrays.asList(login("carol", "1"))), acc, new StringBuilder());
        try {
            // A second login with the same username but password 2 must throw SaveAccountException
            // carrying the message checked below. The stored login still has password 1, so
            // nothing was overwritten.
            accountsController().saveLogins(db, new ArrayList<>(Arrays.asList(login("carol", "2"))), acc, new StringBuilder());
            fail("duplicate login saved");
        } catch (SaveAccountException e) {
            assertEquals("A login for this account already exists: carol", e.errorMsg);
        }
        List<AccountLogin> logins = db.getLoginsForAccount(acc.getId());
        assertEquals(1, logins.size());
        assertEquals("1", logins.get(0).getPassword());
    }

    @Test
    public void deletedLoginNoLongerEnumerates() throws Exception {
        SPDBManager db = createAndOpen();
        AccountWeb acc = webAccount(db, "Shop", "https://shop.example.org");
        AccountsController controller = accountsController();
        List<AccountLogin> logins = new ArrayList<>(Arrays.asList(login("keep", "1"), login("drop", "2")));
        controller.saveLogins(db, logins, acc, new StringBuilder());

        AccountLogin drop = null;
        // The login to delete is found by username, because its id is assigned at insert time and
        // is not known in advance.
        for (AccountLogin l : db.getLoginsForAccount(acc.getId()))
            if (l.getUsername().equals("drop")) drop = l;
        StringBuilder errors = new StringBuilder();
        // An empty errors builder afterwards means the removal reported no problem.
        controller.removeLogins(db, Arrays.asList(drop), acc, errors);
        assertEquals("", errors.toString());

        // The same object is closed and reopened so that the deletion is checked against storage.
        db.close();
        assertEquals(0, db.open(Flow.PASSWORD));
        List<AccountLogin> left = db.getLoginsForAccount(acc.getId());
        assertEquals(1, left.size());
        assertEquals("keep", left.get(0).getUsername());
        // The remaining login's id differs from the dropped one's, so the row that is left is the
        // other one and not the deleted row read back.
        assertNotEquals(drop.getId(), left.get(0).getId());
    }
}
