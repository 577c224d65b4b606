/*
 * Dagger members injector for the sticky-id list fragment. It keeps one SharedItemManager
 * provider. Each injectMembers call takes an instance from that provider and writes it into the
 * fragment's public field.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingCenterListByStickyIdFragment_MembersInjector
    implements MembersInjector<SharingCenterListByStickyIdFragment> {
  private final Provider<SharedItemManager> sharedItemManagerProvider;

  public SharingCenterListByStickyIdFragment_MembersInjector(
      Provider<SharedItemManager> sharedItemManagerProvider) {
    this.sharedItemManagerProvider = sharedItemManagerProvider;
  }

  public static MembersInjector<SharingCenterListByStickyIdFragment> create(
      Provider<SharedItemManager> sharedItemManagerProvider) {
    return new SharingCenterListByStickyIdFragment_MembersInjector(sharedItemManagerProvider);
  }

  @Override
  public void injectMembers(SharingCenterListByStickyIdFragment instance) {
    // Asks the provider for an instance on every injection; whether that instance is shared
    // depends on the provider's scope.
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
  }

  /**
   * Static, so the injection can also be done without a provider, with a manager chosen by the
   * caller.
   */
  public static void injectSharedItemManager(SharingCenterListByStickyIdFragment instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }
}
