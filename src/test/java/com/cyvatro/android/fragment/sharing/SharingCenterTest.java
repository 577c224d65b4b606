/*
 * Checks the Sharing center reached from the last row of the vault's main list. On a fresh first
 * run it shows only the no-licence view, and its list of pending shared items is empty. Back on
 * the main list, the Sharing row shows its title and its indicator view is GONE. The helpers open
 * the screen by position and flatten a view tree's text so it can be matched.
 */
package com.cyvatro.android.fragment.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvatro.android.Flow;
import com.cyvatro.android.activity.mydata.MyDataActivity;
import com.cyvatro.android.lists.SPItemsMainListFragment;
import com.eset.passwordmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharingCenterTest {

    /** Clicks the main list's last row, "Sharing". */
    static SharingCenterFragment openSharing(MyDataActivity vault) {
        ListView list = ((SPItemsMainListFragment) vault.getCurrentScreenFragment()).getListView();
        // The Sharing row is taken to be the adapter's last position rather than a fixed index.
        int sharing = list.getAdapter().getCount() - 1;
        // The position is also passed as the item id, instead of the adapter's getItemId.
        list.performItemClick(list.getAdapter().getView(sharing, null, list), sharing, sharing);
        Flow.idle(300);
        return (SharingCenterFragment) vault.getCurrentScreenFragment();
    }

    static String texts(View view) {
        // A TextView returns its text alone, with no trailing newline, so a single label can be
        // compared exactly. A group walks its children depth-first and puts a newline after each
        // child's text.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                s.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
        return s.toString();
    }

    @Test
    public void sharingFromTheMainListShowsTheNoLicenceView() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SharingCenterFragment sharing = openSharing(vault);

        ViewGroup inner = sharing.getView().findViewById(R.id.innerContainer);
        // The inner container has exactly one child: the no-licence view, which holds the
        // licence-expired message.
        assertEquals(1, inner.getChildCount());
        assertTrue(texts(inner).contains(vault.getString(R.string.your_license_expired)));
    }

    @Test
    public void withNoInvitationsThePendingListIsEmptyAndTheSharingRowHasNoBadge() throws Exception {
        MyDataActivity vault = Flow.firstRun();
        SharingCenterFragment sharing = openSharing(vault);
        assertTrue(sharing.sharedItemManager.getSharedItemPendingList().isEmpty());

        vault.navigateBack();
        Flow.idle(300);
        ListView list = ((SPItemsMainListFragment) vault.getCurrentScreenFragment()).getListView();
        int row = list.getAdapter().getCount() - 1;
        View sharingRow = list.getAdapter().getView(row, null, list);
        assertEquals(vault.getString(R.string.sharing_center_title), texts(sharingRow.findViewById(R.id.text)));
        // With no pending items the row's indicator is GONE, so it takes no space at all.
        assertEquals(View.GONE, sharingRow.findViewById(R.id.indicatorView).getVisibility());
    }
}
