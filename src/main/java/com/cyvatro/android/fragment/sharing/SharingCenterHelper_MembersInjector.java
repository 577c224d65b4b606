/*
 * Dagger members injector that fills the three public fields of SharingCenterHelper. injectMembers
 * asks each provider once and assigns preferences, then SpAppManager, then the shared item
 * manager. SharingCenterHelper_Factory also uses the static per-field methods when it builds
 * instances.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharingCenterHelper_MembersInjector implements MembersInjector<SharingCenterHelper> {
  private final Provider<DefaultPref> prefProvider;

  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<SharedItemManager> sharedItemManagerProvider;

  public SharingCenterHelper_MembersInjector(Provider<DefaultPref> prefProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    this.prefProvider = prefProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
  }

  @Override
  public void injectMembers(SharingCenterHelper instance) {
    // The order is free, because the helper reads none of these fields until one of its own
    // methods is called.
    injectPref(instance, prefProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSharedItemManager(instance, sharedItemManagerProvider.get());
  }

  /**
   * A plain field write with no check, so whatever the provider returns is stored as is.
   */
  public static void injectPref(SharingCenterHelper instance, DefaultPref pref) {
    instance.pref = pref;
  }

  public static void injectSpAppManager(SharingCenterHelper instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSharedItemManager(SharingCenterHelper instance,
      SharedItemManager sharedItemManager) {
    instance.sharedItemManager = sharedItemManager;
  }
}
