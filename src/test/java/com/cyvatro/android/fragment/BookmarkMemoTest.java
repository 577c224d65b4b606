/*
 * Inserts a bookmark and a memo directly into the database, refreshes the cache, and then reaches
 * each one through the search screen. Each item is viewed, edited through its toolbar menu and
 * saved, and the stored rows are checked. Print requests go to a Robolectric shadow of
 * PrintManager that records job names, so the memo's print action can be checked without a print
 * service. Both the search helper and the menu helper idle after acting, so later steps see the
 * new screen.
 */
package com.cyvatro.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.SPDBManager;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.lists.SPItemsSearchListFragment;
import com.cyvatro.android.model.bm.Bookmark;
import com.cyvatro.android.model.memo.Memo;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Stored bookmarks and memos (creation is hidden in this brand) are reached through search, shown and edited; a memo is printed. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkMemoTest {

    /**
     * Looked up on each call, so it reflects the app state that the current test's first run
     * created.
     */
    static SPDBManager db() {
        return Flow.app().appComponent.getSpAppManager().getSpdbManager();
    }

    /** Searches from the main list and opens the first result. */
    static SPItemFragment<?> searchAndOpen(MyDataActivity vault, String query) {
        Flow.click(vault, R.id.menu_search);
        SPItemsSearchListFragment search = (SPItemsSearchListFragment) vault.getCurrentScreenFragment();
        ((SearchView) search.getView().findViewById(R.id.searchView)).setQuery(query, false);
        ListView results = search.getView().findViewById(android.R.id.list);
        // A single match shows as two rows: the section header and the item.
        Flow.waitFor(() -> results.getAdapter().getCount() == 2); // section header + one item
        // Position 1 skips the header and opens the matching item.
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        Flow.idle(300);
        return (SPItemFragment<?>) vault.getCurrentScreenFragment();
    }

    static void menu(SPItemFragment<?> fragment, int id) {
        // Menu actions are triggered by id, so the item does not need to be visible on the
        // toolbar.
        fragment.toolbar.getMenu().performIdentifierAction(id, 0);
        Flow.idle(200);
    }

    /** This host has no print service: the job ends where PrintManager.print receives it. */
    @Implements(PrintManager.class)
    public static class PrintedJobs {
        /**
         * Static, so it survives between tests; the test clears it before use.
         */
        static final List<String> names = new ArrayList<>();

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            names.add(printJobName);
            return null;
        }
    }

    @Test
    @Config(shadows = PrintedJobs.class)
    public void storedBookmarkAndMemoAreShownEditedAndTheMemoPrinted() throws Exception {
        // Clears job names that an earlier test in the same run may have recorded.
        PrintedJobs.names.clear();
        MyDataActivity vault = Flow.firstRun();
        Bookmark bookmark = new Bookmark();
        bookmark.setName("News");
        bookmark.setBookmark("https://news.example.org");
        // The id returned by the insert is kept so the saved row can be reloaded later.
        bookmark.setId(db().insertBookmark(bookmark));
        Memo memo = new Memo();
        memo.setName("Wifi");
        memo.setMemo("router code 1234");
        memo.setId(db().insertMemo(memo));
        // The rows were inserted behind the cache, so it is refreshed before searching.
        Flow.app().appComponent.getSpAppManager().cache();
        Flow.idle(300);

        BookmarkFragment bookmarkScreen = (BookmarkFragment) searchAndOpen(vault, "news");
        assertEquals("News", bookmarkScreen.nameView.getText().toString());
        assertEquals("https://news.example.org", bookmarkScreen.bookmarkView.getText().toString());
        menu(bookmarkScreen, R.id.menu_edit);
        bookmarkScreen.nameEdit.setText("Daily news");
        bookmarkScreen.urlEdit.setText("daily.example.org");
        menu(bookmarkScreen, R.id.menu_save);
        Flow.waitFor(() -> !bookmarkScreen.isEditMode());
        Bookmark storedBookmark = db().loadBookmarkById(bookmark.getId());
        assertEquals("Daily news", storedBookmark.getName());
        assertEquals("http://daily.example.org", storedBookmark.getUrl());

        vault.navigateBack();
        // Two steps back leave the bookmark screen and then the search screen, so the next search
        // starts from the main list.
        vault.navigateBack();
        Flow.idle(300);
        MemoFragment memoScreen = (MemoFragment) searchAndOpen(vault, "router");
        assertEquals("Wifi", memoScreen.nameView.getText().toString());
        assertEquals("router code 1234", memoScreen.memoEdit.getText().toString());
        assertTrue(memoScreen.toolbar.getMenu().findItem(R.id.menu_print).isVisible());
        menu(memoScreen, R.id.menu_print);
        // The job name is the memo's name, a dash and the app_name string, as in "Wifi-" followed
        // by that label.
        assertEquals(List.of("Wifi-" + vault.getString(R.string.app_name)), PrintedJobs.names);
        menu(memoScreen, R.id.menu_edit);
        memoScreen.memoEdit.setText("router code 5678");
        menu(memoScreen, R.id.menu_save);
        Flow.waitFor(() -> !memoScreen.isEditMode());
        // Trimmed because the stored plain text may carry surrounding whitespace.
        assertEquals("router code 5678", db().loadMemoById(memo.getId()).getPlainDoc().trim());
    }
}
