/*
 * Assigns each of MyDataActivity's nine @Inject fields from a value supplied by the Dagger
 * component, one static method per field. Each method writes straight into the public field, which
 * is why those fields are public; the injection call in onCreate must run before the activity
 * reads any of them.
 */
package com.cyvatro.android.activity.mydata;

import com.cyvatro.android.activity.unlock.AfterUnlockActions;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.sync.BrandSyncDetails;
import com.cyvatro.android.sync.SyncManager;
import com.cyvatro.localsync.discovery.Discovery;

import dagger.MembersInjector;

/**
 * Holds no state; the component calls these methods with the instance and the resolved dependency.
 */
public final class MyDataActivity_MembersInjector {
  /**
   * Overwrites any earlier value with no null check, so a null dependency stays null in the
   * activity.
   */
  public static void injectAfterUnlockActions(MyDataActivity instance,
      AfterUnlockActions afterUnlockActions) {
    instance.afterUnlockActions = afterUnlockActions;
  }

  public static void injectDiscovery(MyDataActivity instance, Discovery discovery) {
    instance.discovery = discovery;
  }

  public static void injectDeepLinkParser(MyDataActivity instance, DeepLinkParser deepLinkParser) {
    instance.deepLinkParser = deepLinkParser;
  }

  public static void injectMenuIconsHelper(MyDataActivity instance, MenuIconsHelper menuIconsHelper) {
    instance.menuIconsHelper = menuIconsHelper;
  }

  public static void injectSettingsPref(MyDataActivity instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }

  public static void injectSpAppManager(MyDataActivity instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSpItemManager(MyDataActivity instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }

  public static void injectSyncManager(MyDataActivity instance, SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectBrandSyncDetails(MyDataActivity instance,
      BrandSyncDetails brandSyncDetails) {
    instance.brandSyncDetails = brandSyncDetails;
  }
}
