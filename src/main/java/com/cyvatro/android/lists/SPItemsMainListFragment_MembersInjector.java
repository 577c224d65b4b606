/*
 * Injects SPItemsMainListFragment with a sharing center helper, the brand configuration and the
 * menu icons helper. injectMembers resolves each provider once per call and assigns the results in
 * that order through three static setters. Each setter writes one package-visible field with no
 * checks, so a null from a provider is stored as null.
 */
package com.cyvatro.android.lists;

import com.cyvatro.android.activity.mydata.MenuIconsHelper;
import com.cyvatro.android.config.BrandConfiguration;
import com.cyvatro.android.fragment.sharing.SharingCenterHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SPItemsMainListFragment_MembersInjector implements MembersInjector<SPItemsMainListFragment> {
  private final Provider<SharingCenterHelper> sharingCenterHelperProvider;

  private final Provider<BrandConfiguration> brandConfigurationProvider;

  private final Provider<MenuIconsHelper> menuIconsHelperProvider;

  /**
   * Only keeps the providers; resolution waits for injectMembers, so building the injector creates
   * none of the three objects.
   */
  public SPItemsMainListFragment_MembersInjector(
      Provider<SharingCenterHelper> sharingCenterHelperProvider,
      Provider<BrandConfiguration> brandConfigurationProvider,
      Provider<MenuIconsHelper> menuIconsHelperProvider) {
    this.sharingCenterHelperProvider = sharingCenterHelperProvider;
    this.brandConfigurationProvider = brandConfigurationProvider;
    this.menuIconsHelperProvider = menuIconsHelperProvider;
  }

  /**
   * Running this again on the same fragment overwrites all three fields with fresh provider
   * results.
   */
  @Override
  public void injectMembers(SPItemsMainListFragment instance) {
    injectSharingCenterHelper(instance, sharingCenterHelperProvider.get());
    injectBrandConfiguration(instance, brandConfigurationProvider.get());
    injectMenuIconsHelper(instance, menuIconsHelperProvider.get());
  }

  public static void injectSharingCenterHelper(SPItemsMainListFragment instance,
      SharingCenterHelper sharingCenterHelper) {
    instance.sharingCenterHelper = sharingCenterHelper;
  }

  public static void injectBrandConfiguration(SPItemsMainListFragment instance,
      BrandConfiguration brandConfiguration) {
    instance.brandConfiguration = brandConfiguration;
  }

  public static void injectMenuIconsHelper(SPItemsMainListFragment instance,
      MenuIconsHelper menuIconsHelper) {
    instance.menuIconsHelper = menuIconsHelper;
  }
}
