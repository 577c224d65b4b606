/*
 * Exercises the vault's list screens. Logins are stored through Flow and the database, then the
 * main list, a category's list and the search screen are read back with rows(). The main list must
 * show its four categories. The Web accounts list is checked for its order and for each row's
 * second line, and tapping a row must open that account. Search is checked by a name fragment, by
 * a login typed in a different case, and with no match.
 */
package com.cyvatro.android.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.fragment.WebAccountFragment;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing the vault's categories and group lists, and searching it. */
@RunWith(RobolectricTestRunner.class)
public class VaultListsTest {

    static AccountWeb web(String name, String url) {
        AccountWeb account = new AccountWeb();
        account.setName(name);
        account.setUrl(url);
        return account;
    }

    /** The rows a list shows, each as "name|second line" (second line empty when hidden), headers as "#header". */
    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text1 = row.findViewById(R.id.text1);
            TextView text = row.findViewById(R.id.text);
            // A row without R.id.text counts as a header, read from text1 or else from the row
            // itself as a TextView. Any other row joins text and text1 with '|'.
            rows.add(text == null ? "#" + (text1 != null ? text1 : (TextView) row).getText()
                    : text.getText() + "|" + (text1 == null || text1.getVisibility() != View.VISIBLE ? "" : text1.getText()));
        }
        return rows;
    }

    static void tap(ListView list, int position) {
        // Passes the adapter's item id so the click reaches the listener as a real tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Flow.idle(300);
    }

    @Test
    public void mainListShowsCategoriesAndWebAccountsAreListedByName() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        Flow.storeLogin(web("beta", "https://beta.example.org"), "bob", "pw-1");
        AccountLogin first = Flow.storeLogin(web("Alpha", "https://alpha.example.org"), "ann", "pw-2");
        Flow.storeLogin(web("Gamma", "https://gamma.example.org"), "gus", "pw-3");
        SPDBManager db = Flow.app().appComponent.getSpAppManager().getSpdbManager();
        // A second login is inserted directly for Alpha's web account, so Alpha ends up with two
        // logins.
        AccountLogin second = new AccountLogin();
        second.setUsername("andy");
        second.setPassword("pw-4");
        second.setDescription("");
        // The web account is loaded back by the first login's account id, so the new login joins
        // that same account.
        db.insertAccountLogin(second, db.loadWebAccount(first.getAccountID()));
        // The direct insert bypasses the screens, so the cache is refreshed before the lists are
        // read.
        Flow.app().appComponent.getSpAppManager().cache();
        Flow.idle(300);

        assertTrue(vault.getCurrentScreenFragment() instanceof SPItemsMainListFragment);
        ListView main = vault.getCurrentScreenFragment().getView().findViewById(android.R.id.list);
        // Every main-list row has an empty second line, so each one reads as its name followed by
        // '|'.
        assertEquals(Arrays.asList("Web accounts|", "App accounts|", "Identities|", "Sharing center|"), rows(main));

        tap(main, 0);
        SPItemsListFragment group = (SPItemsListFragment) vault.getCurrentScreenFragment();
        // Names are ordered without regard to case, so lowercase beta falls between Alpha and
        // Gamma. A one-login account shows its username, while Alpha, with two logins, shows a
        // count.
        assertEquals(Arrays.asList("Alpha|2 logins", "beta|bob", "Gamma|gus"), rows(group.getListView()));

        // Row 1 is beta, so the screen that opens must be beta's.
        tap(group.getListView(), 1);
        WebAccountFragment shown = (WebAccountFragment) vault.getCurrentScreenFragment();
        assertEquals("beta", shown.nameView.getText().toString());
    }

    @Test
    public void searchFindsItemsByNameAndByLogin() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        Flow.storeLogin(web("Mailbox", "https://mail.example.org"), "carol", "pw-1");
        Flow.storeLogin(web("Shop", "https://shop.example.org"), "dave", "pw-2");
        Flow.idle(300);

        Flow.click(vault, R.id.menu_search);
        SPItemsSearchListFragment search = (SPItemsSearchListFragment) vault.getCurrentScreenFragment();
        SearchView field = search.getView().findViewById(R.id.searchView);
        ListView results = search.getView().findViewById(android.R.id.list);

        field.setQuery("mail", false);
        // The test waits because results may come after the query is set; it polls until Mailbox's
        // row is present and Shop's is absent.
        Flow.waitFor(() -> rows(results).contains("Mailbox|carol") && !rows(results).contains("Shop|dave"));

        field.setQuery("DAVE", false);
        // Upper-case DAVE still finds the login dave, so matching ignores case.
        Flow.waitFor(() -> rows(results).contains("Shop|dave") && !rows(results).contains("Mailbox|carol"));

        field.setQuery("nobody", false);
        // With no match, no item row is left; any header rows have no '|' and pass the check.
        Flow.waitFor(() -> rows(results).stream().noneMatch(r -> r.contains("|")));
    }
}
