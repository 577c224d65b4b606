/*
 * Opens sharing screens by creating a fragment, attaching its screen item and pushing it onto the
 * pager adapter that every add method shares. pushItem is the generic entry point, and the add
 * methods can also be called directly for the pending, tabs, by-id and by-item screens.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.misc.MyFragmentPagerAdapter;
import com.cyvatro.android.misc.ScreenItem;
import com.cyvatro.android.model.sharing.SharingItemByItemGroup;
import com.cyvatro.android.model.sharing.SharingItemByStickyIdGroup;
import com.cyvatro.android.model.sharing.SharingItemPendingGroup;
import com.cyvatro.android.model.sharing.SharingItemTabsScreenItem;

public class SharingNavigationPlugin {

    public MyFragmentPagerAdapter pagerAdapter;

    public SharingNavigationPlugin(MyFragmentPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }


    /**
     * Handles only SharingItemTabsScreenItem and returns true for it; for any other item it pushes
     * nothing and returns false to report that the item was not handled.
     */
    public boolean pushItem(ScreenItem screenItem) {
        if (screenItem instanceof SharingItemTabsScreenItem) {
            SharingItemTabsScreenItem tabsScreenItem = (SharingItemTabsScreenItem) screenItem;
            addSharingCenterTabsFragment(tabsScreenItem);
            return true;
        }
        return false;
    }

    public void addSharingCenterPendingListFragment(SharingItemPendingGroup screenItem) {
        SharingCenterPendingFragment fragment = new SharingCenterPendingFragment();
        fragment.setScreenItem(screenItem);
        pagerAdapter.pushScreenFragment(fragment);
    }

    /**
     * Declared final, so a subclass cannot change what pushItem's call to this method does.
     */
    public final void addSharingCenterTabsFragment(SharingItemTabsScreenItem screenItem) {
        SharingCenterFragment fragment = new SharingCenterFragment();
        fragment.setScreenItem(screenItem);
        pagerAdapter.pushScreenFragment(fragment);
    }

    public void addSharedItemListByStickyIdFragment(SharingItemByStickyIdGroup screenItem) {
        SharingCenterListByStickyIdFragment fragment = new SharingCenterListByStickyIdFragment();
        fragment.setScreenItem(screenItem);
        pagerAdapter.pushScreenFragment(fragment);
    }

    public void addSharedItemListByItemFragment(SharingItemByItemGroup screenItem) {
        SharingCenterListByItemFragment fragment = new SharingCenterListByItemFragment();
        fragment.setScreenItem(screenItem);
        pagerAdapter.pushScreenFragment(fragment);
    }

}
