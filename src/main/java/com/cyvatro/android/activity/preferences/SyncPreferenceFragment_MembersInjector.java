/*
 * Dagger members injector for SyncPreferenceFragment: it holds one provider per injected field and
 * copies a value from each into the fragment's public fields. injectMembers asks every provider
 * anew on each call, so whether the fragment shares instances with other objects depends on how
 * those providers are bound. The static inject methods set one field each and can be called on
 * their own.
 */
package com.cyvatro.android.activity.preferences;

import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.preferences.SettingsPref;
import com.cyvatro.android.sync.BrandSyncDetails;
import com.cyvatro.android.sync.LocalSync;
import com.cyvatro.localsync.discovery.Discovery;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncPreferenceFragment_MembersInjector implements MembersInjector<SyncPreferenceFragment> {
  private final Provider<SpAppManager> spAppManagerProvider;

  private final Provider<SettingsPref> settingsPrefProvider;

  private final Provider<BrandSyncDetails> brandSyncDetailsProvider;

  private final Provider<Discovery> discoveryProvider;

  private final Provider<LocalSync> localSyncProvider;

  public SyncPreferenceFragment_MembersInjector(Provider<SpAppManager> spAppManagerProvider,
      Provider<SettingsPref> settingsPrefProvider,
      Provider<BrandSyncDetails> brandSyncDetailsProvider, Provider<Discovery> discoveryProvider,
      Provider<LocalSync> localSyncProvider) {
    this.spAppManagerProvider = spAppManagerProvider;
    this.settingsPrefProvider = settingsPrefProvider;
    this.brandSyncDetailsProvider = brandSyncDetailsProvider;
    this.discoveryProvider = discoveryProvider;
    this.localSyncProvider = localSyncProvider;
  }

  /**
   * Fills all five fields in a fixed order: app manager, settings, brand sync details, discovery,
   * local sync.
   */
  @Override
  public void injectMembers(SyncPreferenceFragment instance) {
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSettingsPref(instance, settingsPrefProvider.get());
    injectBrandSyncDetails(instance, brandSyncDetailsProvider.get());
    injectDiscovery(instance, discoveryProvider.get());
    injectLocalSync(instance, localSyncProvider.get());
  }

  /**
   * Plain field assignment with no null check; whatever the provider returned is stored as is.
   */
  public static void injectSpAppManager(SyncPreferenceFragment instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSettingsPref(SyncPreferenceFragment instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }

  public static void injectBrandSyncDetails(SyncPreferenceFragment instance,
      BrandSyncDetails brandSyncDetails) {
    instance.brandSyncDetails = brandSyncDetails;
  }

  public static void injectDiscovery(SyncPreferenceFragment instance, Discovery discovery) {
    instance.discovery = discovery;
  }

  public static void injectLocalSync(SyncPreferenceFragment instance, LocalSync localSync) {
    instance.localSync = localSync;
  }
}
