package com.cyvatro.android.fragment.sharing;

import android.app.Activity;

import com.cyvatro.android.misc.MyFragmentPagerAdapter;
import com.cyvatro.android.model.sharing.SharingItemByItemGroup;
import com.cyvatro.android.model.sharing.SharingItemByStickyIdGroup;
import com.cyvatro.android.model.sharing.SharingItemPendingGroup;
import com.cyvatro.android.model.sharing.SharingItemTabsScreenItem;
import com.cyvatro.android.spsl.model.SharedItem;

/**
 * Opens the sharing screens on the activity's screen stack. Each method builds the screen item
 * and hands it to the pager adapter's SharingNavigationPlugin, which creates and pushes the
 * fragment.
 */
public class SharingNavigation {

    public final MyFragmentPagerAdapter pagerAdapter;

    public SharingNavigation(MyFragmentPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    /**
     * The activity must implement SharingNavigationOwner, otherwise the cast throws.
     */
    public static SharingNavigation findSharingNavigation(Activity activity) {
        return ((SharingNavigationOwner) activity).getSharingNavigation();
    }

    public void addSharedItemTabsFragment() {
        pagerAdapter.sharingNavigationPlugin.addSharingCenterTabsFragment(new SharingItemTabsScreenItem());
    }

    public void addSharingCenterPendingListFragment() {
        pagerAdapter.sharingNavigationPlugin.addSharingCenterPendingListFragment(new SharingItemPendingGroup());
    }

    public void addSharedItemByItemFragment(SharedItem sharedItem) {
        pagerAdapter.sharingNavigationPlugin.addSharedItemListByItemFragment(new SharingItemByItemGroup(sharedItem));
    }

    /**
     * Opens the items shared with or by the user with this sticky id.
     */
    public void addSharedItemByUserFragment(String stickyId) {
        pagerAdapter.sharingNavigationPlugin.addSharedItemListByStickyIdFragment(new SharingItemByStickyIdGroup(stickyId));
    }
}
