/*
 * Fills the base activity's two @Inject fields from Dagger providers. FrwAbstractActivity.onCreate
 * triggers this through the app injector before it reads settingsPref. The static setters let
 * other injection code set either field alone.
 */
package com.cyvatro.android.activity.frw;

import com.cyvatro.android.config.BrandConfiguration;
import com.cyvatro.android.core.preferences.SettingsPref;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FrwAbstractActivity_MembersInjector
    implements MembersInjector<FrwAbstractActivity> {
  private final Provider<BrandConfiguration> brandConfigurationProvider;

  private final Provider<SettingsPref> settingsPrefProvider;

  public FrwAbstractActivity_MembersInjector(
      Provider<BrandConfiguration> brandConfigurationProvider,
      Provider<SettingsPref> settingsPrefProvider) {
    this.brandConfigurationProvider = brandConfigurationProvider;
    this.settingsPrefProvider = settingsPrefProvider;
  }

  @Override
  public void injectMembers(FrwAbstractActivity instance) {
    // Both providers are asked on each call, so injecting the same activity twice fetches the
    // values again.
    injectBrandConfiguration(instance, brandConfigurationProvider.get());
    injectSettingsPref(instance, settingsPrefProvider.get());
  }

  public static void injectBrandConfiguration(
      FrwAbstractActivity instance, BrandConfiguration brandConfiguration) {
    instance.brandConfiguration = brandConfiguration;
  }

  public static void injectSettingsPref(
      FrwAbstractActivity instance, SettingsPref settingsPref) {
    instance.settingsPref = settingsPref;
  }
}
