/*
 * Stores three web accounts, with their logins, straight through the database manager, and then
 * reads them back through the item manager the way the web-accounts list does. The names, which
 * are out of order and in mixed case, must come back sorted without regard to case. The logins of
 * one account must come back ordered by username and not by the order they were inserted. The
 * cache is filled only after all the inserts, so it holds every stored row.
 */
package com.cyvatro.android.core.data;

import static org.junit.Assert.assertEquals;

import com.cyvatro.android.Flow;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.misc.SpItemSortUtils;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;
import com.cyvatro.android.model.acc.AccountsWebGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpItemManagerTest {

    private static AccountWeb store(SPDBManager db, String name, String... users) {
        AccountWeb acc = new AccountWeb();
        acc.setName(name);
        acc.setUrl("https://" + name.toLowerCase() + ".example.org");
        // The id must be set before the logins are inserted, because each login is inserted
        // against this account object.
        acc.setId(db.insertWebAccount(acc));
        for (String user : users) {
            AccountLogin login = new AccountLogin();
            login.setUsername(user);
            login.setPassword("pw-" + user);
            db.insertAccountLogin(login, acc);
        }
        return acc;
    }

    @Test
    public void webAccountsGroupListsStoredAccountsWithTheirLoginsSorted() {
        SpAppManager app = Flow.app().appComponent.getSpAppManager();
        // Creating the database with the test password must return 0 before anything is stored.
        assertEquals(0, app.createSpdb(Flow.PASSWORD, false));
        store(app.spdbManager, "zeta", "solo");
        store(app.spdbManager, "Beta", "zed", "Amy");
        store(app.spdbManager, "alpha");

        SpItemManager items = app.spItemManager;
        items.cache();
        // As the web-accounts list shows the group: its items, sorted by name.
        List<SPItem> listed = SpItemSortUtils.sortSPItemsByName(
                items.getGroupItemsObservable(new AccountsWebGroup()).blockingFirst());
        List<String> names = new ArrayList<>();
        for (SPItem item : listed)
            names.add(item.getName());
        // A plain case-sensitive order would put "Beta" first, since uppercase letters sort before
        // lowercase ones, so this order proves the sort ignores case.
        assertEquals(Arrays.asList("alpha", "Beta", "zeta"), names);

        List<String> logins = new ArrayList<>();
        // Index 1 is "Beta", whose logins were inserted as zed, then Amy.
        for (AccountLogin login : items.getAccountLogins((AccountWeb) listed.get(1)))
            logins.add(login.getUsername() + ":" + login.getPassword());
        // They come back as Amy, then zed, so the logins are ordered by username and not by
        // insertion.
        assertEquals(Arrays.asList("Amy:pw-Amy", "zed:pw-zed"), logins);
    }
}
