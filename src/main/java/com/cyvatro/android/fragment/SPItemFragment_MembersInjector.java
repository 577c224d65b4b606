/*
 * Static helpers that each assign one injected dependency of SPItemFragment by writing its public
 * field directly, seven in all. They need those fields to stay public and non-final. Nothing here
 * checks for null, so a null argument is stored as is. They must run before the fragment uses the
 * fields, since onViewCreated already reaches updateToolbarMenu, which reads menuIconsHelper.
 */
package com.cyvatro.android.fragment;

import com.cyvatro.android.activity.mydata.MenuIconsHelper;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.model.SPItem;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.sync.SyncManager;

import dagger.MembersInjector;

@SuppressWarnings("KotlinInternalInJava") // A generated class.
public final class SPItemFragment_MembersInjector<T extends SPItem> {
  public SPItemFragment_MembersInjector() {
  }

  public static <T extends SPItem> void injectSpAppManager(SPItemFragment<T> instance,
      SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static <T extends SPItem> void injectSpItemManager(SPItemFragment<T> instance,
      SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }

  public static <T extends SPItem> void injectSyncManager(SPItemFragment<T> instance,
      SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static <T extends SPItem> void injectSharedItemManager(SPItemFragment<T> instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }

  public static <T extends SPItem> void injectSpitemDrawables(SPItemFragment<T> instance,
      SPItemsDrawables spitemDrawables) {
    instance.spitemDrawables = spitemDrawables;
  }

  public static <T extends SPItem> void injectConfirmDeleteDialogHelper(SPItemFragment<T> instance,
      ConfirmDeleteDialogHelper confirmDeleteDialogHelper) {
    instance.confirmDeleteDialogHelper = confirmDeleteDialogHelper;
  }

  public static <T extends SPItem> void injectMenuIconsHelper(SPItemFragment<T> instance,
      MenuIconsHelper menuIconsHelper) {
    instance.menuIconsHelper = menuIconsHelper;
  }
}
