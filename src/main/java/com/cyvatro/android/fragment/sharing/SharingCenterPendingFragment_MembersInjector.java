/*
 * Dagger members injector for the pending-invitations fragment. It keeps one provider each for the
 * app manager, the shared item manager and the sync manager. injectMembers takes one instance from
 * each provider and assigns it to the fragment's matching public field. The static setters let a
 * caller inject a single field with a value of its own.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.spsl.SharedItemManager;
import com.cyvatro.android.sync.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingCenterPendingFragment_MembersInjector
    implements MembersInjector<SharingCenterPendingFragment> {
  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<SharedItemManager> sharedItemManagerProvider;

  private final Provider<SyncManager> syncManagerProvider;

  public SharingCenterPendingFragment_MembersInjector(
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<SyncManager> syncManagerProvider) {
    this.spAppManagerProvider = spAppManagerProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
    this.syncManagerProvider = syncManagerProvider;
  }

  public static MembersInjector<SharingCenterPendingFragment> create(
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider,
      Provider<SyncManager> syncManagerProvider) {
    return new SharingCenterPendingFragment_MembersInjector(
        spAppManagerProvider, sharedItemManagerProvider, syncManagerProvider);
  }

  @Override
  public void injectMembers(SharingCenterPendingFragment instance) {
    // The fields are set one after another with no dependency between them, so all three are
    // filled before onAttach returns.
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
    injectSyncManager(instance, syncManagerProvider.get());
  }

  /**
   * Each static setter assigns its argument directly, without calling a provider.
   */
  public static void injectSpAppManager(SharingCenterPendingFragment instance,
      SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSharedItemManager(SharingCenterPendingFragment instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }

  public static void injectSyncManager(SharingCenterPendingFragment instance,
      SyncManager syncManager) {
    instance.syncManager = syncManager;
  }
}
