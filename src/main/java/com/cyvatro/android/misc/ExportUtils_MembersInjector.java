/*
 * Dagger members injector for ExportUtils: injectMembers takes one value from each provider and
 * assigns it to the matching public field. Its static inject methods are shared with
 * ExportUtils_Factory, which calls them right after constructing an instance.
 */
package com.cyvatro.android.misc;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExportUtils_MembersInjector implements MembersInjector<ExportUtils> {
  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<SharedItemManager> sharedItemManagerProvider;

  public ExportUtils_MembersInjector(Provider<SpAppManager> spAppManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    this.spAppManagerProvider = spAppManagerProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
  }

  public static MembersInjector<ExportUtils> create(Provider<SpAppManager> spAppManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    return new ExportUtils_MembersInjector(spAppManagerProvider, sharedItemManagerProvider);
  }

  @Override
  public void injectMembers(ExportUtils instance) {
    // The two fields are independent, so the order of these calls does not change the result.
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
  }

  /**
   * Overwrites any earlier value, so calling it again replaces the manager used by later exports.
   */
  public static void injectSpAppManager(ExportUtils instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSharedItemManager(ExportUtils instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }
}
