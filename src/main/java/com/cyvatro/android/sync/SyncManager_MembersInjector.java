/*
 * Assigns dependencies straight into SyncManager's fields through seven static setters, which
 * SyncManager_Factory calls one after another right after construction. Each setter overwrites its
 * field with the given value, null included, and does no checking, so the caller is responsible
 * for supplying every dependency before SyncManager is used.
 */
package com.cyvatro.android.sync;

import android.content.res.Resources;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.misc.Connection;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

public final class SyncManager_MembersInjector implements MembersInjector<SyncManager> {
  // Members are injected through the static inject methods only.
  @Override
  public void injectMembers(SyncManager instance) {
    throw new UnsupportedOperationException();
  }

  public static void injectBrandSyncDetails(SyncManager instance,
      BrandSyncDetails brandSyncDetails) {
    instance.brandSyncDetails = brandSyncDetails;
  }

  public static void injectConnection(SyncManager instance, Connection connection) {
    instance.connection = connection;
  }

  public static void injectResources(SyncManager instance, Resources resources) {
    instance.resources = resources;
  }

  public static void injectLocalSync(SyncManager instance, LocalSync localSync) {
    // The LocalSync handed in here is whatever the factory's provider returned and may be shared
    // with other holders.
    instance.localSync = localSync;
  }

  public static void injectSettingsPref(SyncManager instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }

  public static void injectSharedItemManager(SyncManager instance, SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }

  public static void injectSpAppManager(SyncManager instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }
}
