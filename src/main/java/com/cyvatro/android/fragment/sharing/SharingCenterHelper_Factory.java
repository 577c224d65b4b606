/*
 * Dagger factory for the SharingCenterHelper singleton. get builds an instance with the empty
 * constructor and then sets its three fields through the static methods of
 * SharingCenterHelper_MembersInjector, asking each provider once. create is the static entry point
 * that wraps the three providers.
 */
package com.cyvatro.android.fragment.sharing;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.DefaultPref;
import com.cyvatro.android.spsl.SharedItemManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharingCenterHelper_Factory implements Factory<SharingCenterHelper> {
  public final Provider<DefaultPref> prefProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public final Provider<SharedItemManager> sharedItemManagerProvider;

  public SharingCenterHelper_Factory(Provider<DefaultPref> prefProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    this.prefProvider = prefProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.sharedItemManagerProvider = sharedItemManagerProvider;
  }

  @Override
  public SharingCenterHelper get() {
    // The constructor takes no arguments, so every dependency arrives through the field setters
    // below; the instance is incomplete until they have run.
    SharingCenterHelper instance = new SharingCenterHelper();
    SharingCenterHelper_MembersInjector.injectPref(instance, prefProvider.get());
    SharingCenterHelper_MembersInjector.injectSpAppManager(instance, spAppManagerProvider.get());
    SharingCenterHelper_MembersInjector.injectSharedItemManager(instance, sharedItemManagerProvider.get());
    return instance;
  }

  /**
   * Only stores the providers; nothing is fetched until get is called.
   */
  public static SharingCenterHelper_Factory create(Provider<DefaultPref> prefProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SharedItemManager> sharedItemManagerProvider) {
    return new SharingCenterHelper_Factory(prefProvider, spAppManagerProvider, sharedItemManagerProvider);
  }
}
