/*
 * Tests the first-run wizard's connect screen in several cases: a good connect that creates and
 * unlocks a local database, a wrong password, a cloud database offered for download or set aside,
 * and a failing cloud check. connectWithACloudDatabase builds a database with two logins under the
 * master password, uploads it through the shadowed native API, then connects and waits for the
 * download question. The download and create-new tests each press one of that dialog's buttons.
 * logins() turns the vault's logins into sorted "username:password" strings so sets compare
 * regardless of order.
 */
package com.cyvatro.android.activity.frw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvatro.android.Flow;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.SpDialogs;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.spc.account.StickyAccountInfo;
import com.cyvatro.android.spc.api.ifc.SpcException;
import com.cyvatro.android.spc.api.impl.SpcJniApiImpl;
import com.cyvatro.stubs.shadows.ShadowSpcJniApiImpl;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void wizardConnectsCreatesTheDatabaseAndOpensTheVault() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        assertTrue(Flow.app().appComponent.getSpAppManager().isUnlocked());
        // The database file at SPDBManager's path is only there once the wizard has created it;
        // the wrong-password test asserts that it is absent.
        assertTrue(new File(SPDBManager.getPath(vault)).exists());

        // The connected account is known by its e-mail and has the free licence.
        StickyAccountInfo account = Flow.app().appComponent.getSpcManager().getStickyAccountInfo();
        assertEquals(Flow.EMAIL, account.username);
        assertTrue(account.isFreeOrExpired());
    }

    @Test
    public void wrongMasterPasswordShowsTheErrorAndStays() throws Exception {
        Flow.registerAccount();
        FrwActivity_3_1 connect = Flow.connectScreen();
        Flow.type(connect, R.id.emailField, Flow.EMAIL);
        // Appending "x" keeps the registered e-mail but makes the password wrong. The snackbar
        // must then show the message SpDialogs gives for result code 1001.
        Flow.type(connect, R.id.passwordField, Flow.PASSWORD + "x");
        Flow.click(connect, R.id.connectButton);

        String expected = SpDialogs.getMessageForSpcResultCode(1001, null);
        Flow.waitFor(() -> expected.equals(Flow.snackbar(connect)));
        // No started activity, no finishing and no database file: the wizard stays on the connect
        // screen and creates nothing.
        assertNull(Flow.nextIntent(connect));
        assertFalse(connect.isFinishing());
        assertFalse(new File(SPDBManager.getPath(connect)).exists());
    }

    /** Stores a web account with one login into an open database. */
    static void storeLogin(SPDBManager db, String name, String username, String password) {
        AccountWeb account = new AccountWeb();
        account.setName(name);
        account.setUrl("https://" + name + ".example.org");
        Flow.storeLogin(db, account, username, password);
    }

    /**
     * The account's cloud database, made on another device of the account (as the app makes its
     * database: the master password opens it) and uploaded; then the wizard connects the account
     * and asks whether to download it.
     */
    static FrwActivity_3_1 connectWithACloudDatabase() throws Exception {
        Flow.registerAccount();
        // A separate file in the cache directory stands for the database made on the account's
        // other device.
        File other = new File(Flow.app().getCacheDir(), "other-device.spdb");
        SPDBManager db = new SPDBManager(other.getPath());
        // Both create and open must return 0 under Flow.PASSWORD, so setup stops here, before any
        // upload, if the database cannot be made.
        assertEquals(0, db.create(Flow.PASSWORD));
        assertEquals(0, db.open(Flow.PASSWORD));
        storeLogin(db, "alpha", "ann", "pw-ann");
        storeLogin(db, "beta", "bob", "pw-bob");
        db.close();
        ShadowSpcJniApiImpl.uploadCloudDatabase(Flow.EMAIL, other);

        FrwActivity_3_1 connect = Flow.connectScreen();
        Flow.type(connect, R.id.emailField, Flow.EMAIL);
        Flow.type(connect, R.id.passwordField, Flow.PASSWORD);
        Flow.click(connect, R.id.connectButton);
        String ask = connect.getString(R.string.frw_4_askfordownload_title);
        // The instanceof check comes first, so the cast is reached only once an SPDialog is the
        // latest dialog. The wait ends when that dialog carries the download question and is
        // showing.
        Flow.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SPDialog
                && ask.equals(((SPDialog) ShadowDialog.getLatestDialog()).title) && ShadowDialog.getLatestDialog().isShowing());
        return connect;
    }

    /**
     * A TreeSet sorts the entries and merges duplicates, so two logins with the same username and
     * password count once.
     */
    static Set<String> logins() {
        return Flow.app().appComponent.getSpAppManager().spItemManager.getLogins().stream()
                .map(l -> l.getUsername() + ":" + l.getPassword()).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void downloadTakesTheCloudDatabaseWhichTheMasterPasswordUnlocks() throws Exception {
        FrwActivity_3_1 connect = connectWithACloudDatabase();
        ((SPDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        MyDataActivity vault = Flow.vault(connect);
        Set<String> both = new TreeSet<>(Arrays.asList("ann:pw-ann", "bob:pw-bob"));
        assertEquals(both, logins());

        SpAppManager spAppManager = Flow.app().appComponent.getSpAppManager();
        // Locking and then unlocking with Flow.PASSWORD shows that the downloaded database opens
        // under the master password it was created with. The logins are compared again afterwards.
        spAppManager.lock();
        UnlockActivity unlock = (UnlockActivity) Flow.next(vault);
        // The unlock screen's password field may not be present right after the activity starts,
        // so the test waits for it before typing.
        Flow.waitFor(() -> unlock.findViewById(R.id.passwordEditText) != null);
        Flow.type(unlock, R.id.passwordEditText, Flow.PASSWORD);
        Flow.click(unlock, R.id.unlockButton);
        Flow.waitFor(unlock::isFinishing);
        assertTrue(spAppManager.isUnlocked());
        assertEquals(both, logins());
    }

    /** The cloud answers the check for a database with an error, as a server in trouble does. */
    @Implements(value = SpcJniApiImpl.class, isInAndroidSdk = false)
    public static class FailingCloudCheck extends ShadowSpcJniApiImpl {
        /**
         * Every cloud-database check throws an SpcException with code 6. The connect must end in
         * the general error snackbar with no next activity, rather than going on to set up a new
         * database.
         */
        @Implementation
        protected boolean cloudDatabaseExists() throws SpcException {
            throw new SpcException(6, "Server error");
        }
    }

    @Test
    @Config(shadows = FailingCloudCheck.class)
    public void aFailedCloudCheckStopsTheSetupInsteadOfReplacingTheCloudDatabase() throws Exception {
        Flow.registerAccount();
        FrwActivity_3_1 connect = Flow.connectScreen();
        Flow.type(connect, R.id.emailField, Flow.EMAIL);
        Flow.type(connect, R.id.passwordField, Flow.PASSWORD);
        Flow.click(connect, R.id.connectButton);
        Flow.waitFor(() -> connect.getString(R.string.general_error).equals(Flow.snackbar(connect)));
        assertNull(Flow.nextIntent(connect));
    }

    @Test
    public void createNewStartsAnEmptyVault() throws Exception {
        FrwActivity_3_1 connect = connectWithACloudDatabase();
        ((SPDialog) ShadowDialog.getLatestDialog()).neutralButton.performClick();
        Flow.vault(connect);
        assertTrue(logins().isEmpty());
        assertTrue(Flow.app().appComponent.getSpAppManager().isUnlocked());
    }
}
