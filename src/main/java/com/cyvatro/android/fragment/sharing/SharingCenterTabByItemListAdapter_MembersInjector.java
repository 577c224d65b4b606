/*
 * Static setters, one per @Inject field of SharingCenterTabByItemListAdapter, four in all, that
 * each assign one dependency straight to its field. They do no checks and need no order among
 * themselves, so each field stays unset until its own setter runs.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

public final class SharingCenterTabByItemListAdapter_MembersInjector {

    public static void injectSharingCenterHelper(SharingCenterTabByItemListAdapter instance, SharingCenterHelper sharingCenterHelper) {
        instance.sharingCenterHelper = sharingCenterHelper;
    }

    public static void injectSharedItemManager(SharingCenterTabByItemListAdapter instance, SharedItemManager sharedItemManager) {
        instance.sharedItemManager = sharedItemManager;
    }

    public static void injectFaviconLoader(SharingCenterTabByItemListAdapter instance, IconToViewLoader faviconLoader) {
        instance.faviconLoader = faviconLoader;
    }

    public static void injectSPitemDrawables(SharingCenterTabByItemListAdapter instance, SPItemsDrawables SPitemDrawables) {
        instance.SPitemDrawables = SPitemDrawables;
    }
}
