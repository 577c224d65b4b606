/*
 * A Dagger members injector that fills the six @Inject fields of ImportExportFragmentNew from
 * their providers. injectMembers takes one instance from each provider per call and assigns it
 * through the matching static method, which can also be called alone to set a single field.
 */
package com.cyvatro.android.activity.preferences;

import com.cyvatro.android.apps.AndroidAppUtils;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.misc.ExportUtils;
import com.cyvatro.android.permissions.PermissionRequestController;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.sync.SyncManager;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class ImportExportFragmentNew_MembersInjector implements MembersInjector<ImportExportFragmentNew> {
  /**
   * Holds one provider per injected field of the fragment.
   */
  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<SharedItemManager> sharedItemManagerProvider;

  private final Provider<ExportUtils> exportUtilsProvider;

  private final Provider<SyncManager> syncManagerProvider;

  private final Provider<AndroidAppUtils> androidAppUtilsProvider;

  private final Provider<PermissionRequestController> permissionRequestControllerProvider;

  /**
   * Providers are only stored here; nothing is fetched until injectMembers runs, so whether an
   * injection gets a new or a shared instance depends on each provider.
   */
  public ImportExportFragmentNew_MembersInjector(Provider<SpAppManager> spAppManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<ExportUtils> exportUtilsProvider, Provider<SyncManager> syncManagerProvider,
      Provider<AndroidAppUtils> androidAppUtilsProvider,
      Provider<PermissionRequestController> permissionRequestControllerProvider) {
    this.spAppManagerProvider = spAppManagerProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
    this.exportUtilsProvider = exportUtilsProvider;
    this.syncManagerProvider = syncManagerProvider;
    this.androidAppUtilsProvider = androidAppUtilsProvider;
    this.permissionRequestControllerProvider = permissionRequestControllerProvider;
  }

  @Override
  public void injectMembers(ImportExportFragmentNew instance) {
    // Each provider's get() is called exactly once per injectMembers call, in the fragment's field
    // order.
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
    injectExportUtils(instance, exportUtilsProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
    injectAndroidAppUtils(instance, androidAppUtilsProvider.get());
    injectPermissionRequestController(instance, permissionRequestControllerProvider.get());
  }

  /**
   * These static setters write the public field directly, with no provider lookup.
   */
  public static void injectSpAppManager(ImportExportFragmentNew instance,
      SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSharedItemManager(ImportExportFragmentNew instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }

  public static void injectExportUtils(ImportExportFragmentNew instance,
      ExportUtils exportUtils) {
    instance.exportUtils = exportUtils;
  }

  public static void injectSyncManager(ImportExportFragmentNew instance,
      SyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void injectAndroidAppUtils(ImportExportFragmentNew instance,
      AndroidAppUtils androidAppUtils) {
    instance.androidAppUtils = androidAppUtils;
  }

  public static void injectPermissionRequestController(ImportExportFragmentNew instance,
      PermissionRequestController permissionRequestController) {
    instance.permissionRequestController = permissionRequestController;
  }
}
