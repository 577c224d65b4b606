/*
 * Fills the three @Inject fields of LoginSearchAdapter. On each call, injectMembers asks each
 * provider for one value and assigns them in a fixed order: drawables, favicon loader, item
 * manager. Each static setter writes one field directly, so a single dependency can be set on its
 * own.
 */
package com.cyvatro.android.lists;

import com.cyvatro.android.core.data.SpItemManager;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginSearchAdapter_MembersInjector implements MembersInjector<LoginSearchAdapter> {
  private final Provider<SPItemsDrawables> spitemDrawablesProvider;

  private final Provider<IconToViewLoader> faviconLoaderProvider;

  private final Provider<SpItemManager> spItemManagerProvider;

  public LoginSearchAdapter_MembersInjector(Provider<SPItemsDrawables> spitemDrawablesProvider,
      Provider<IconToViewLoader> faviconLoaderProvider,
      Provider<SpItemManager> spItemManagerProvider) {
    this.spitemDrawablesProvider = spitemDrawablesProvider;
    this.faviconLoaderProvider = faviconLoaderProvider;
    this.spItemManagerProvider = spItemManagerProvider;
  }

  /**
   * Runs again on every call, and each get() result replaces the previous field value. Whether
   * that is a new object or a shared one depends on the provider's binding.
   */
  @Override
  public void injectMembers(LoginSearchAdapter instance) {
    injectSpitemDrawables(instance, spitemDrawablesProvider.get());
    injectFaviconLoader(instance, faviconLoaderProvider.get());
    injectSpItemManager(instance, spItemManagerProvider.get());
  }

  public static void injectSpitemDrawables(LoginSearchAdapter instance,
      SPItemsDrawables spitemDrawables) {
    instance.spitemDrawables = spitemDrawables;
  }

  public static void injectFaviconLoader(LoginSearchAdapter instance,
      IconToViewLoader faviconLoader) {
    instance.faviconLoader = faviconLoader;
  }

  public static void injectSpItemManager(LoginSearchAdapter instance, SpItemManager spItemManager) {
    instance.spItemManager = spItemManager;
  }
}
