/*
 * Assigns the two manager fields of a ConfirmDeleteDialogHelper directly, one static method per
 * field. The factory calls both right after construction, and neither method checks its argument
 * for null.
 */
package com.cyvatro.android.fragment;

import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

public final class ConfirmDeleteDialogHelper_MembersInjector {
  public static void injectSpItemManager(ConfirmDeleteDialogHelper instance,
      SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }

  public static void injectSharedItemManager(ConfirmDeleteDialogHelper instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }
}
