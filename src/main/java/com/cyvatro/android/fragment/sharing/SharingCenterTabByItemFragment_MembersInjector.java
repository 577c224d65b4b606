/*
 * Assigns the injected SharedItemManager directly to a SharingCenterTabByItemFragment's field,
 * which therefore cannot be private.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

public final class SharingCenterTabByItemFragment_MembersInjector {

    public static void injectSharedItemManager(SharingCenterTabByItemFragment instance, SharedItemManager sharedItemManager) {
        instance.sharedItemManager = sharedItemManager;
    }
}
