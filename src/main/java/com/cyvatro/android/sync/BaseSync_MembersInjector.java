/*
 * Fills the two dependency fields of a BaseSync instance. injectMembers asks each provider for a
 * value, the shared item manager first, and assigns each value straight into its field. The static
 * inject methods do only the assignment, so a caller that already holds a value can set one field
 * without a provider.
 */
package com.cyvatro.android.sync;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseSync_MembersInjector implements MembersInjector<BaseSync> {
  private final Provider<SharedItemManager> sharedItemManagerProvider;
  private final Provider<SpAppManager> spAppManagerProvider;

  public BaseSync_MembersInjector(Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<SpAppManager> spAppManagerProvider) {
    this.sharedItemManagerProvider = sharedItemManagerProvider;
    this.spAppManagerProvider = spAppManagerProvider;
  }

  @Override
  public void injectMembers(BaseSync instance) {
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
  }

  public static void injectSharedItemManager(BaseSync instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }

  public static void injectSpAppManager(BaseSync instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }
}
