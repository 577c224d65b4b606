/*
 * Sets the seven injected fields of an already constructed WebActivity from providers. The
 * constructor only stores one provider per dependency, so no dependency is created until injection
 * runs. injectMembers then asks each provider for a value once per call and passes it to the
 * matching static setter, in a fixed order. Each static setter writes one field and can also be
 * used on its own with a ready value.
 */
package com.cyvatro.android.activity;

import android.app.ActivityManager;

import com.cyvatro.android.config.BrandConfiguration;
import com.cyvatro.android.core.SpAppManager;
import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.lists.AccountsFilter;
import com.cyvatro.android.misc.ExportUtils;
import com.cyvatro.android.misc.favicons.IconToViewLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the @Inject fields of a WebActivity that already exists. The component calls the static setters directly.
 */
public final class WebActivity_MembersInjector implements MembersInjector<WebActivity> {
  public final Provider<AccountsFilter> accountsFilterProvider;

  public final Provider<ActivityManager> amProvider;

  public final Provider<BrandConfiguration> brandConfigurationProvider;

  public final Provider<ExportUtils> exportUtilsProvider;

  public final Provider<IconToViewLoader> faviconLoaderProvider;

  public final Provider<SpAppManager> spAppManagerProvider;

  public final Provider<SpItemManager> spItemManagerProvider;

  public WebActivity_MembersInjector(Provider<AccountsFilter> accountsFilterProvider,
      Provider<ActivityManager> amProvider,
      Provider<BrandConfiguration> brandConfigurationProvider,
      Provider<ExportUtils> exportUtilsProvider,
      Provider<IconToViewLoader> faviconLoaderProvider,
      Provider<SpAppManager> spAppManagerProvider,
      Provider<SpItemManager> spItemManagerProvider) {
    this.accountsFilterProvider = accountsFilterProvider;
    this.amProvider = amProvider;
    this.brandConfigurationProvider = brandConfigurationProvider;
    this.exportUtilsProvider = exportUtilsProvider;
    this.faviconLoaderProvider = faviconLoaderProvider;
    this.spAppManagerProvider = spAppManagerProvider;
    this.spItemManagerProvider = spItemManagerProvider;
  }

  @Override
  public void injectMembers(WebActivity instance) {
    // Each get() runs at injection time; whether it returns a shared or a new object depends on
    // the provider's binding. The setters make no null check, so a null value is stored as it is.
    injectAccountsFilter(instance, accountsFilterProvider.get());
    injectAm(instance, amProvider.get());
    injectBrandConfiguration(instance, brandConfigurationProvider.get());
    injectExportUtils(instance, exportUtilsProvider.get());
    injectFaviconLoader(instance, faviconLoaderProvider.get());
    injectSpAppManager(instance, spAppManagerProvider.get());
    injectSpItemManager(instance, spItemManagerProvider.get());
  }

  /**
   * Writes the field directly, so WebActivity must keep it visible from this package under this
   * exact name.
   */
  public static void injectAccountsFilter(WebActivity instance, AccountsFilter accountsFilter) {
    instance.accountsFilter = accountsFilter;
  }

  public static void injectAm(WebActivity instance, ActivityManager am) {
    instance.am = am;
  }

  public static void injectBrandConfiguration(WebActivity instance, BrandConfiguration brandConfiguration) {
    instance.brandConfiguration = brandConfiguration;
  }

  public static void injectExportUtils(WebActivity instance, ExportUtils exportUtils) {
    instance.exportUtils = exportUtils;
  }

  public static void injectFaviconLoader(WebActivity instance, IconToViewLoader faviconLoader) {
    instance.faviconLoader = faviconLoader;
  }

  public static void injectSpAppManager(WebActivity instance, SpAppManager spAppManager) {
    instance.spAppManager = spAppManager;
  }

  public static void injectSpItemManager(WebActivity instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }
}
