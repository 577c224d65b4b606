/*
 * Covers web and app accounts through the vault's screens. On the free licence, each way of adding
 * an account or a login opens the expired-licence screen and stores nothing. A stored account can
 * be opened, edited (a new password, an expiry date picked in the date picker, one login deleted),
 * saved, refused when its name is blank, and deleted. Launching an account opens its address in
 * the in-app browser. Data inserted behind the app is followed by a cache refresh before any
 * screen is opened, and each UI action is followed by an idle so its effects land first.
 */
package com.cyvatro.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.WebActivity;
import com.cyvatro.android.activity.expiration.ExpiredActivity;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.lists.SPItemsListFragment;
import com.cyvatro.android.lists.SPItemsMainListFragment;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;
import com.eset.passwordmanager.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;

import java.util.List;

/** Adding accounts and logins (licence gate), and viewing, editing and deleting a web account. */
@RunWith(RobolectricTestRunner.class)
public class WebAccountTest {

    static SPDBManager db() {
        return Flow.app().appComponent.getSpAppManager().getSpdbManager();
    }

    static void tapRow(ListView list, int position) {
        // The adapter's own item id is passed, so handlers that look rows up by id get the real
        // one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Flow.idle(300);
    }

    static void menu(SPItemFragment<?> fragment, int id) {
        fragment.toolbar.getMenu().performIdentifierAction(id, 0);
        Flow.idle(200);
    }

    /** Presses the button of the dialog now showing that does the destructive action (negative in SPDialog). */
    static void confirmLatestDialog() {
        ((SPDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
        // Idles after the click so the confirmed action takes effect before the next step.
        Flow.idle(200);
    }

    static void assertExpiredScreen(Activity from) {
        // Flow.next returns the next activity started from the given one.
        Activity expired = Flow.next(from);
        assertTrue(expired instanceof ExpiredActivity);
        // The licence message sits in the first child of the first child of the content layout.
        TextView text = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) expired.findViewById(R.id.contentLayout)).getChildAt(0)).getChildAt(0);
        assertEquals(expired.getString(R.string.your_license_expired), text.getText().toString());
    }

    @Test
    public void addingWebAppAccountsOrLoginsWithFreeLicenceOpensExpiredScreenAndStoresNothing() throws Exception {
        MyDataActivity vault = Flow.firstRun();

        // web account: the main list's floating button
        SPItemsMainListFragment main = (SPItemsMainListFragment) vault.getCurrentScreenFragment();
        // The main list's floating button is the way to add a web account.
        main.getView().findViewById(R.id.fab).performClick();
        assertExpiredScreen(vault);

        // app account: the empty App accounts list's create button
        tapRow(main.getListView(), 1);
        SPItemsListFragment apps = (SPItemsListFragment) vault.getCurrentScreenFragment();
        ((android.view.View) apps.getListView().getParent()).findViewById(R.id.createButton).performClick();
        assertExpiredScreen(vault);

        // another login on a stored account: the account screen's add-login row
        AccountWeb account = new AccountWeb();
        account.setName("Forum");
        account.setUrl("https://forum.example.org");
        AccountLogin login = Flow.storeLogin(account, "eve", "pw");
        Flow.idle(300);
        vault.showEditSpItemScreen(Flow.app().appComponent.getSpAppManager().spItemManager.getAccountWebById(login.getAccountID()));
        WebAccountFragment screen = (WebAccountFragment) vault.getCurrentScreenFragment();
        screen.addLoginButton.performClick();
        assertExpiredScreen(vault);
        // The refused add leaves the screen with only the one stored login.
        assertEquals(1, screen.loginListItems.size());

        assertTrue(db().getAppAccounts().isEmpty());
        assertEquals(1, db().getWebAccounts().size());
        assertEquals(1, db().getLoginsForAccount(login.getAccountID()).size());
    }

    @Test
    public void editingAWebAccountStoresItsLoginsAndDeleteRemovesIt() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        AccountWeb account = new AccountWeb();
        account.setName("Forum");
        account.setUrl("https://forum.example.org");
        AccountLogin eve = Flow.storeLogin(account, "eve", "old-pass");
        AccountLogin frank = new AccountLogin();
        frank.setUsername("frank");
        frank.setPassword("pw");
        frank.setDescription("");
        // Frank's login is inserted directly, so the cache is refreshed to include it.
        db().insertAccountLogin(frank, account);
        Flow.app().appComponent.getSpAppManager().cache();
        Flow.idle(300);

        // open it from the web accounts list
        SPItemsMainListFragment main = (SPItemsMainListFragment) vault.getCurrentScreenFragment();
        // Row 0 of the main list is the web accounts list, and row 0 of that list is Forum.
        tapRow(main.getListView(), 0);
        tapRow(((SPItemsListFragment) vault.getCurrentScreenFragment()).getListView(), 0);
        WebAccountFragment screen = (WebAccountFragment) vault.getCurrentScreenFragment();
        assertEquals("Forum", screen.nameView.getText().toString());
        assertEquals("https://forum.example.org", screen.urlView.getText().toString());
        assertEquals(2, screen.loginListItems.size());
        assertEquals("eve", screen.loginListItems.get(0).getLogin());
        // Print is hidden for web accounts, unlike the memo screen, where it is shown.
        assertFalse(screen.toolbar.getMenu().findItem(R.id.menu_print).isVisible());

        // edit: new password for eve, frank's login deleted, saved
        menu(screen, R.id.menu_edit);
        assertTrue(screen.isEditMode());
        screen.loginListItems.get(0).passwordEdit.setText("new-pass");
        // the expiry picker opens on today; the user picks 14 June 2031 and presses OK
        screen.loginListItems.get(0).expiryButton.performClick();
        Flow.idle(200);
        DatePickerDialog picker = (DatePickerDialog) vault.getSupportFragmentManager().findFragmentByTag(DatePickerDialog.class.getName());
        // The picker opens on the current year.
        assertEquals(LocalDate.now().getYear(), picker.getSelectedDay().getYear());
        // The month argument is zero-based: 5 is June, which matches LocalDate.of(2031, 6, 14)
        // below.
        picker.onDayOfMonthSelected(2031, 5, 14);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        Flow.idle(200);
        // Index 1 is frank's login, which was inserted after eve's.
        screen.loginListItems.get(1).deleteLoginButton.performClick();
        confirmLatestDialog();
        menu(screen, R.id.menu_save);
        // Saving runs asynchronously; leaving edit mode marks it as done.
        Flow.waitFor(() -> !screen.isEditMode());
        List<AccountLogin> stored = db().getLoginsForAccount(account.getId());
        assertEquals(1, stored.size());
        assertEquals("eve", stored.get(0).getUsername());
        assertEquals("new-pass", stored.get(0).getPassword());
        assertEquals(LocalDate.of(2031, 6, 14), stored.get(0).getExpiration());

        // a required field left empty is refused with the code's message
        menu(screen, R.id.menu_edit);
        // A name of only spaces counts as empty.
        screen.nameEdit.setText("  ");
        menu(screen, R.id.menu_save);
        Flow.waitFor(() -> vault.getString(R.string.provide_name_for_account).equals(Flow.snackbar(vault)));
        assertTrue(screen.isEditMode());
        // The refused save leaves the stored name unchanged and the screen in edit mode.
        assertEquals("Forum", db().loadWebAccount(account.getId()).getName());

        // delete the account
        screen.deleteButton.performClick();
        confirmLatestDialog();
        // The database empties first; the item manager's cache is then awaited separately, since
        // it updates on its own.
        Flow.waitFor(() -> db().getWebAccounts().isEmpty());
        Flow.waitFor(() -> Flow.app().appComponent.getSpAppManager().spItemManager.getWebAccounts().isEmpty());
    }

    @Test
    public void launchingAWebAccountWithNoOtherBrowserOpensItsAddressInTheInAppBrowser() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        AccountWeb account = new AccountWeb();
        account.setName("Forum");
        account.setUrl("https://forum.example.org");
        AccountLogin login = Flow.storeLogin(account, "eve", "pw");
        Flow.idle(300);
        vault.showSpItemScreen(Flow.app().appComponent.getSpAppManager().spItemManager.getAccountWebById(login.getAccountID()));
        // The remembered browser is the app's own until the user picks another.
        ((WebAccountFragment) vault.getCurrentScreenFragment()).launchButton.performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        Flow.waitFor(() -> (started[0] = Flow.nextIntent(vault)) != null);
        assertEquals(WebActivity.class.getName(), started[0].getComponent().getClassName());
        // The in-app browser receives the account's address in the "url" extra.
        assertEquals("https://forum.example.org", started[0].getStringExtra("url"));
    }
}
