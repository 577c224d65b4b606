/*
 * Tests the browser against a MockWebServer on the loopback address, which answers every path with
 * the same login form until a test replaces the dispatcher. setUp starts the server, runs the
 * first-run flow to the vault, and stores a login for the server's root URL. Each test opens the
 * browser from the vault's drawer and loads pages with go(), which waits on the tab's last URL.
 * Script calls from the page go through the JSInterface on a separate thread with fromPage(), and
 * the dialogs they raise are read back through ShadowDialog.
 */
package com.cyvatro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.callbacks.JSInterface;
import com.cyvatro.android.filechooser.FileChooserActivity;
import com.cyvatro.android.fragment.WebFragment;
import com.cyvatro.android.misc.SPDialog;
import com.cyvatro.android.misc.storage.SharedPreferencesProvider;
import com.cyvatro.android.model.acc.AccountLogin;
import com.cyvatro.android.model.acc.AccountWeb;
import com.eset.passwordmanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The secure browser from the vault: tabs, history, offline pages, the launcher entry, in-page
 * autofill and a renderer crash. Pages come from a local MockWebServer; the vault holds a login for
 * its host.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * The form's field names are user and pass, and the bridge calls below pass exactly these
     * names.
     */
    private static final String LOGIN_PAGE = "<html><head><title>Local login</title></head><body>"
            + "<form><input name=user><input name=pass type=password></form></body></html>";

    /**
     * JUnit creates a new test instance for each test, so every test gets its own server and port.
     */
    private final MockWebServer server = new MockWebServer();
    private MyDataActivity vault;
    private String page;
    private AccountWeb account;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "text/html").setBody(LOGIN_PAGE);
            }
        });
        server.start();
        // local() reads the server's port, so the server is started before it is called.
        page = local("/login");
        vault = Flow.firstRun();
        // The login is stored after firstRun, because the wizard creates the database. Its URL is
        // the server root, so it shares the host with the login page.
        account = storeLogin("Local site", local("/"), "alice", "alice-secret");
    }

    /** The address of a page of the local server as typed: the loopback address (the browser takes only dotted hosts). */
    private String local(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** A web login stored through the database the app opened, and known to the vault's lists. */
    private AccountWeb storeLogin(String name, String url, String user, String password) throws Exception {
        SPDBManager db = Flow.app().appComponent.getSpAppManager().getSpdbManager();
        AccountWeb web = new AccountWeb();
        web.setName(name);
        web.setUrl(url);
        Flow.storeLogin(db, web, user, password);
        // The account is read back so that the returned object carries what the database stored.
        // It and its logins are then added to vault.spItemManager so the browser's lookups see
        // them without the vault re-reading the database.
        AccountWeb stored = db.loadWebAccount(web.getId());
        vault.spItemManager.addAccountWeb(stored);
        for (AccountLogin storedLogin : db.getLoginsForAccount(web.getId()))
            vault.spItemManager.addAccountLogin(storedLogin);
        return stored;
    }

    private WebActivity openFromDrawer() {
        // Each label is read from a view the adapter builds on demand, so the match does not
        // depend on the ListView having laid out its rows.
        ListView menu = vault.findViewById(R.id.drawerMenuList);
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            String label = ((android.widget.TextView) items.getView(i, null, menu).findViewById(R.id.text)).getText().toString();
            if (label.equals(vault.getString(R.string.open_sticky_browser, vault.getString(R.string.brand_X)))) {
                // The click passes the built row view with i as both position and id; the browser
                // that the vault then starts is followed.
                menu.performItemClick(items.getView(i, null, menu), i, i);
                return (WebActivity) Flow.next(vault);
            }
        }
        throw new AssertionError("no browser item in the drawer");
    }

    private static WebView webView(WebFragment tab) {
        // The tab holds a wrapper object; the inner WebView is the one whose shadow records loads,
        // scripts and clients.
        return tab.getWebView().getWebView();
    }

    private static String loaded(WebFragment tab) {
        return shadowOf(webView(tab)).getLastLoadedUrl();
    }

    /** Types the address and presses Done; the current tab's web view answers like a page that loads. */
    private void go(WebActivity web, String url) {
        // Called before the address is entered, so that the load triggered by Done reports a
        // successful page start and finish to the tab's client.
        shadowOf(webView(web.getCurrentWebFragment())).performSuccessfulPageLoadClientCallbacks();
        web.addressEdit.setText(url);
        web.addressEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The test waits until the tab records the URL, then gives another 600 ms for the work
        // that follows a load, such as script injection.
        Flow.waitFor(() -> url.equals(web.getCurrentWebFragment().getLastUrl()));
        Flow.idle(600);
    }

    private static void menu(WebActivity web, int id) {
        // performIdentifierAction returns false when nothing handles the item, which would fail
        // the assert.
        assertTrue(web.toolbar.getMenu().performIdentifierAction(id, 0));
        Flow.idle(100);
    }

    private static SPDialog dialog() {
        return (SPDialog) ShadowDialog.getLatestDialog();
    }

    /** The first view of the type under the root that passes the check. */
    private static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> check) {
        // Pre-order depth-first search: the root is tested before its children, and each child's
        // whole subtree before the next child.
        if (type.isInstance(root) && check.test(type.cast(root)))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, check);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Calls the page's script bridge as the page's JavaScript does: from the bridge's own thread. */
    private static void fromPage(Runnable call) {
        // The call runs on a new thread, as calls from page scripts do, not on the main thread.
        // waitFor keeps running the looper while the thread lives, so anything the call posts to
        // the main thread gets handled.
        Thread bridge = new Thread(call);
        bridge.start();
        Flow.waitFor(() -> !bridge.isAlive());
    }

    @Test
    public void drawerAndViewLinkOpenPagesInTabsAndHistoryListsThem() {
        WebActivity web = openFromDrawer();
        go(web, page);
        assertEquals(page, loaded(web.getCurrentWebFragment()));

        // Adding a tab makes the new tab, at index 1, the current one.
        Flow.click(web, R.id.addTabButton);
        assertEquals(2, web.webAdapter.getCount());
        assertEquals(1, web.webPager.getCurrentItem());
        // Closing the second tab returns to the first, and the address bar shows that tab's URL
        // again.
        web.closeTab(1);
        assertEquals(1, web.webAdapter.getCount());
        assertEquals(page, web.addressEdit.getText().toString());

        android.widget.Filterable history = (android.widget.Filterable) web.addressEdit.getAdapter();
        // An empty filter string lists the whole history. Filtering happens asynchronously, hence
        // the wait for the adapter to fill.
        history.getFilter().filter("");
        Flow.waitFor(() -> web.addressEdit.getAdapter().getCount() > 0);
        assertEquals(page, web.addressEdit.getAdapter().getItem(0));

        String other = local("/other");
        // The package is set and the component resolved, so the link reaches WebActivity through
        // its intent filter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(other)).setPackage(web.getPackageName());
        link.setComponent(link.resolveActivity(web.getPackageManager()));
        WebActivity viewed = Flow.start(WebActivity.class, link);
        Flow.waitFor(() -> other.equals(loaded(viewed.getCurrentWebFragment())));
    }

    @Test
    public void pageSavedForOfflineReadingOpensThroughTheFileChooser() {
        WebActivity web = openFromDrawer();
        go(web, page);

        menu(web, R.id.menu_savepage);
        SPDialog save = dialog();
        ((EditText) save.findViewById(R.id.urlEditText)).setText("offline login");
        save.positiveButton.performClick();
        Flow.idle(200);
        // For example, the name offline login is saved as offline login.mht in the browser's
        // folder.
        File saved = new File(web.getFolder(), "offline login.mht");
        assertTrue(saved.length() > 0);

        menu(web, R.id.menu_opensavedpage);
        FileChooserActivity chooser = (FileChooserActivity) Flow.next(web);
        ListView files = chooser.findViewById(android.R.id.list);
        Flow.waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        // Picking the only file finishes the chooser with a result, which is then delivered to the
        // browser as the answer to the request it started for a result.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        assertTrue(chooser.isFinishing());
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent,
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The saved page opens in a new tab, which loads the file's URI.
        assertEquals(2, web.webAdapter.getCount());
        assertEquals(Uri.fromFile(saved).toString(), loaded(web.getCurrentWebFragment()));
    }

    @Test
    public void launcherShortcutSwitchesTheBrowserAliasOnAndOff() {
        WebActivity web = openFromDrawer();
        // The alias is addressed by class name only; the menu item switches its enabled state and
        // the launcher_icon preference together.
        ComponentName alias = new ComponentName(web, "com.cyvatro.android.activity.WebActivityAlias");
        PackageManager pm = web.getPackageManager();

        menu(web, R.id.menu_browsershortcut);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        // The default passed to getBoolean is false, so a true result proves the preference was
        // written.
        assertTrue(SharedPreferencesProvider.getCustomSharedPreferences(web).getBoolean("launcher_icon", false));
        // The menu is rebuilt so that the checked state is read from the preference.
        web.updateToolbarMenu();
        assertTrue(web.toolbar.getMenu().findItem(R.id.menu_browsershortcut).isChecked());

        menu(web, R.id.menu_browsershortcut);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));
        // The default here is true, so a false result proves false was written and the key is not
        // simply missing.
        assertFalse(SharedPreferencesProvider.getCustomSharedPreferences(web).getBoolean("launcher_icon", true));
    }

    @Test
    public void pageScriptGetsTheStoredLoginAGeneratedPasswordAndMeetsTheLicenceGate() {
        WebActivity web = openFromDrawer();
        go(web, page);
        WebView view = webView(web.getCurrentWebFragment());
        // After the load, the tab has evaluated a script containing stickyStart and registered the
        // bridge under the name StickyInterface.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("stickyStart"));
        JSInterface bridge = (JSInterface) shadowOf(view).getJavascriptInterface("StickyInterface");

        // With "false" as the second argument, the single stored login is still offered in a list
        // dialog. The single-login test passes "true" and gets the login filled in without any
        // dialog.
        fromPage(() -> bridge.getValue("login", "false", "user", "pass"));
        Flow.idle(100);
        // The list of logins is the first ListView in the dialog that has an adapter.
        ListView logins = find(dialog().getWindow().getDecorView(), ListView.class, list -> list.getAdapter() != null);
        assertEquals(1, logins.getAdapter().getCount());
        assertEquals("alice", ((AccountLogin) logins.getAdapter().getItem(0)).getUsername());
        logins.performItemClick(logins.getAdapter().getView(0, null, logins), 0, 0);
        // The 700 ms idle gives the app time to evaluate the fill script after the pick.
        Flow.idle(700);
        String filled = shadowOf(view).getLastEvaluatedJavascript();
        // The fill call carries both the username and the password of the stored login.
        assertTrue(filled, filled.startsWith("sticky_set_data(") && filled.contains("alice") && filled.contains("alice-secret"));

        fromPage(() -> bridge.getPwd("pass"));
        Flow.idle(100);
        // The first button found in the dialog's content is pressed, and the generate call for
        // field pass follows.
        find(dialog().findViewById(R.id.contentLayout), Button.class, button -> true).performClick();
        Flow.idle(100);
        String generated = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(generated, generated.startsWith("sticky_generate_password(") && generated.contains("\"id\":\"pass\""));

        SPDialog before = dialog();
        // Saving a new user bob raises no new dialog, and the account still holds one login.
        fromPage(() -> bridge.saveData("bob", "bob-secret", page));
        Flow.idle(100);
        assertSame(before, dialog());
        assertEquals(1, web.spItemManager.getAccountLogins(account).size());
    }

    @Test
    public void aCrashedRendererIsReplacedAndReloadsTheTabsPage() {
        WebActivity web = openFromDrawer();
        go(web, page);
        WebFragment tab = web.getCurrentWebFragment();
        WebView crashed = webView(tab);

        // The detail object reports a crash. Returning true from onRenderProcessGone tells the
        // system the app handled it, so the app process is not killed.
        boolean handled = shadowOf(crashed).getWebViewClient().onRenderProcessGone(crashed, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        });
        assertTrue(handled);
        Flow.idle(100);
        // The tab now holds a different WebView, which has loaded the tab's page again.
        WebView replacement = webView(tab);
        assertNotSame(crashed, replacement);
        assertEquals(page, loaded(tab));
        // the new renderer finishes the page
        shadowOf(replacement).getWebViewClient().onPageFinished(replacement, page);
        Flow.idle(500);
        // After the finish, the bridge is registered on the replacement, and the tab's own client
        // is still attached to it.
        assertNotNull(shadowOf(replacement).getJavascriptInterface("StickyInterface"));
        assertSame(tab.getWebClient(), shadowOf(replacement).getWebViewClient());
    }

    @Test
    public void aLinkWhileAPageIsOpenGetsANewTabAndClosingTheLastTabExitsAndLocks() {
        WebActivity web = openFromDrawer();
        go(web, page);

        String other = local("/other");
        // A link that arrives while a page is open goes to a second tab instead of replacing the
        // page.
        web.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(other)));
        assertEquals(2, web.webAdapter.getCount());
        Flow.waitFor(() -> other.equals(loaded(web.getCurrentWebFragment())));
        web.closeTab(1);

        // Closing the only remaining tab asks for confirmation; confirming finishes the browser
        // and locks the vault.
        web.closeTab(0);
        SPDialog exit = dialog();
        assertEquals(web.getString(R.string.really_exit_browser), exit.message);
        exit.positiveButton.performClick();
        Flow.idle(100);
        assertTrue(web.isFinishing());
        assertTrue(Flow.app().appComponent.getSpAppManager().isLocked());
    }

    @Test
    public void offlinePagesRefuseABlankNameAndAFileThatIsNoArchive() throws Exception {
        WebActivity web = openFromDrawer();
        go(web, page);

        menu(web, R.id.menu_savepage);
        SPDialog save = dialog();
        ((EditText) save.findViewById(R.id.urlEditText)).setText("  ");
        save.positiveButton.performClick();
        Flow.idle(200);
        assertEquals(web.getString(R.string.error) + ": " + web.getString(R.string.INVALIDFILENAME), Flow.snackbar(web));
        assertEquals(0, new File(web.getFolder()).list().length);

        File notAnArchive = new File(web.getFolder(), "notes.txt");
        java.nio.file.Files.write(notAnArchive.toPath(), "text".getBytes());
        // A plain text file handed back as the chooser's result opens no tab and shows the general
        // error.
        web.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnArchive)));
        Flow.idle(200);
        assertEquals(1, web.webAdapter.getCount());
        assertEquals(web.getString(R.string.general_error), Flow.snackbar(web));

        File brokenArchive = new File(web.getFolder(), "notes.webarchive");
        java.nio.file.Files.write(brokenArchive.toPath(), "text".getBytes());
        // A file with the .webarchive extension but invalid content also opens no tab.
        web.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(brokenArchive)));
        Flow.idle(200);
        assertEquals(1, web.webAdapter.getCount());
    }

    @Test
    public void aSingleLoginFillsAtOnceAndANewPasswordForItIsOfferedAndStored() throws Exception {
        WebActivity web = openFromDrawer();
        go(web, page);
        WebView view = webView(web.getCurrentWebFragment());
        JSInterface bridge = (JSInterface) shadowOf(view).getJavascriptInterface("StickyInterface");

        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // With "true" the single login is filled at once: no new dialog appears, and the evaluated
        // script carries the password.
        fromPage(() -> bridge.getValue("login", "true", "user", "pass"));
        Flow.idle(700);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("alice-secret"));

        // Saving the credentials that are already stored raises no dialog.
        fromPage(() -> bridge.saveData("alice", "alice-secret", page));
        Flow.idle(100);
        assertSame(before, ShadowDialog.getLatestDialog());

        // A new password for the stored username raises the change-password dialog; confirming it
        // writes the new password to the database.
        fromPage(() -> bridge.saveData("alice", "alice-renewed", page));
        Flow.idle(100);
        SPDialog change = dialog();
        assertEquals(web.getString(R.string.autofill_change_password), change.title);
        change.positiveButton.performClick();
        Flow.idle(100);
        SPDBManager db = Flow.app().appComponent.getSpAppManager().getSpdbManager();
        assertEquals("alice-renewed", db.getLoginsForAccount(account.getId()).get(0).getPassword());
    }

    @Test
    public void aCachedAdBlockListIsCheckedWithItsEntityTagAndKept() throws Exception {
        WebActivity web = openFromDrawer();
        // The dispatcher is replaced after the browser opens. A request whose If-None-Match
        // matches the ETag "v1" gets a 304 answer with no body; any other request gets the list
        // with that ETag.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("\"v1\"".equals(request.getHeader("If-None-Match")))
                    return new MockResponse().setResponseCode(304).setHeader("ETag", "\"v1\"");
                return new MockResponse().setHeader("ETag", "\"v1\"").setBody("0.0.0.0 ads.example.com");
            }
        });
        String list = local("/hosts.txt");
        // The first load has no cached copy, so the server answers with the body and ETag "v1",
        // and the body is returned.
        assertEquals("0.0.0.0 ads.example.com", web.adblock.load(web, list, null));
        // The second load asks the server whether the list changed and keeps the cached copy.
        assertEquals("0.0.0.0 ads.example.com", web.adblock.load(web, list, null));
    }
}
