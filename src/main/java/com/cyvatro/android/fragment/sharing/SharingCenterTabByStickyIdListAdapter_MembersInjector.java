/*
 * Two static setters that assign the injected manager and helper straight to the public fields of
 * a SharingCenterTabByStickyIdListAdapter, with no checks and no required order.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

public final class SharingCenterTabByStickyIdListAdapter_MembersInjector {

    public static void injectSharedItemManager(SharingCenterTabByStickyIdListAdapter instance, SharedItemManager sharedItemManager) {
        instance.sharedItemManager = sharedItemManager;
    }

    public static void injectSharingCenterHelper(SharingCenterTabByStickyIdListAdapter instance, SharingCenterHelper sharingCenterHelper) {
        instance.sharingCenterHelper = sharingCenterHelper;
    }
}
