/*
 * Robolectric tests that drive the vault through Flow helpers and check what the drawer and the
 * sync after unlock do. drawer() clicks a drawer-menu row by its label resource, and shows()
 * searches a view tree for text. One test checks that Sync now straight after a first run opens
 * ExpiredActivity. The others insert web accounts straight into the database through
 * getSpdbManager and check that they appear in spItemManager's lists once the sync after unlock
 * has run. storeBehindTheListsBack, listed and syncAfterUnlock are the shared steps of the last
 * test, which syncs twice in one vault: first online just after a recorded sync, then with the
 * connection marked down.
 */
package com.cyvatro.android.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.expiration.ExpiredActivity;
import com.cyvatro.android.activity.mydata.DrawerMenuHelper;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.activity.unlock.UnlockActivity;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.model.acc.AccountWeb;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /** Clicks the drawer row with the given label. */
    static void drawer(MyDataActivity vault, int label) {
        ListView menu = vault.findViewById(R.id.drawerMenuList);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are matched by the string resource id in each DrawerMenuItem's textRes, not by
            // the text on screen.
            if (((DrawerMenuHelper.DrawerMenuItem) menu.getAdapter().getItem(i)).textRes == label) {
                // performItemClick needs a row view, so the adapter builds a fresh one for
                // position i; i is passed as both the position and the row id.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                Flow.idle(200);
                return;
            }
        }
        // Reached only when no row carries the label; the message names the label by its string,
        // so a failure shows which row was sought.
        throw new AssertionError("no drawer row " + vault.getString(label));
    }

    /**
     * Depth-first search: a TextView (buttons and edit fields included) matches when its text
     * contains the given text as a substring, a ViewGroup matches when any descendant does, and
     * any other view never matches.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString().contains(text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void syncNowSendsTheFreeUserToTheExpiredScreen() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        drawer(vault, R.string.sync_now);
        assertTrue(Flow.next(vault) instanceof ExpiredActivity);
    }

    @Test
    public void syncAfterUnlockSkipsTheCloudAndReloadsTheItems() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SpAppManager app = Flow.app().appComponent.getSpAppManager();
        // Logs out through the drawer, then unlocks with the first-run password; waiting until the
        // unlock screen finishes means the unlock has gone through before the account below is
        // stored.
        drawer(vault, R.string.log_out);
        UnlockActivity unlock = (UnlockActivity) Flow.next(vault);
        Flow.waitFor(() -> unlock.findViewById(R.id.passwordEditText) != null);
        Flow.type(unlock, R.id.passwordEditText, Flow.PASSWORD);
        Flow.click(unlock, R.id.unlockButton);
        Flow.waitFor(unlock::isFinishing);

        // Stored behind the item lists' back: only a new cache() shows it
        AccountWeb added = new AccountWeb();
        added.setName("Added after unlock");
        added.setUrl("https://added.example.org");
        added.setComment("");
        app.getSpdbManager().insertWebAccount(added);

        // Back in the vault the unlock actions run, and with them the sync
        Flow.start(MyDataActivity.class);
        // The wait ends only once the reloaded list holds the inserted account, so it proves the
        // reload and not just the insert.
        Flow.waitFor(() -> app.spItemManager.getWebAccounts().stream().anyMatch(a -> "Added after unlock".equals(a.getName())));
        Flow.idle(500);
        // After a further idle, no dialog shown so far in the test may contain the free_set_up
        // text.
        String freeSetUp = Flow.app().getString(R.string.free_set_up);
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(shows(d.getWindow().getDecorView(), freeSetUp));
    }

    static AccountWeb storeBehindTheListsBack(SpAppManager app, String name) {
        AccountWeb added = new AccountWeb();
        added.setName(name);
        added.setUrl("https://" + name.replace(' ', '-') + ".example.org");
        added.setComment("");
        app.getSpdbManager().insertWebAccount(added);
        return added;
    }

    static boolean listed(SpAppManager app, String name) {
        return app.spItemManager.getWebAccounts().stream().anyMatch(a -> name.equals(a.getName()));
    }

    /** As the unlock actions call it: off the main thread; true once onComplete ran. */
    static void syncAfterUnlock(MyDataActivity vault) {
        // A one-element array is used because the lambda can capture only effectively final
        // locals; the worker thread sets done[0] from onComplete, and waitFor polls it.
        boolean[] done = new boolean[1];
        new Thread(() -> vault.syncManager.processSyncAfterUnlock(vault, () -> done[0] = true)).start();
        Flow.waitFor(() -> done[0]);
    }

    @Test
    public void syncAfterUnlockReloadsTheItemsOfflineAndSoonAfterTheLastSync() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SpAppManager app = Flow.app().appComponent.getSpAppManager();

        // Less than five minutes since the last sync: the master password is checked, then cache()
        vault.syncManager.settingsPref.setLastSyncTimestamp(System.currentTimeMillis());
        storeBehindTheListsBack(app, "Soon after");
        syncAfterUnlock(vault);
        assertTrue(listed(app, "Soon after"));

        // Offline: cache() alone
        vault.syncManager.connection.connectionStateListener.isConnectionOk.set(false);
        // This account is stored after the first sync has run, so only the offline sync can list
        // it.
        storeBehindTheListsBack(app, "Offline");
        syncAfterUnlock(vault);
        assertTrue(listed(app, "Offline"));
    }
}
